/*
 * Runs the americana on a 300 by 400 GL surface. Every scene step goes through GlTestThread.run,
 * which returns the callable's result, and time advances only through the test's own Ticker, which
 * the stage model shares. The checks go in order: the garland at night, the land width, a Moroz
 * that appears and moves, gifts from a tap, and actors added on a Halloween moment.
 * NewYearMonitor.DEBUG stays on for the whole test and is reset in tearDown, along with the
 * location manager.
 */
package yo.lib.landscape.americana;

import static org.junit.Assert.*;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.PixiRenderer;
import rs.lib.pixi.Sprite;
import rs.lib.time.Ticker;
import yo.host.Host;
import yo.lib.landscape.NativeLandscapes;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.stage.YoStage;
import yo.lib.stage.landscape.LandscapeLoadTask;
import yo.lib.stage.landscape.monitors.NewYearMonitor;
import yo.lib.stage.model.YoStageModel;
import yo.lib.town.man.moroz.Moroz;
import yo.GlTestThread;

/**
 * The americana loads by its id onto a stage. In the New Year period its garland shines at night and a Moroz comes
 * into its street and walks; his tap throws gifts that fly. On Halloween two pumpkins and a death join the actors.
 */
@RunWith(RobolectricTestRunner.class)
public class AmericanaLandscapeTest {
    private final GlTestThread myController = new GlTestThread();
    private final Ticker myTicker = new Ticker();
    private final LocationManager myLocationManager = new LocationManager();
    private final MomentModel myMoment = new MomentModel(new Location(myLocationManager));

    @After
    public void tearDown() {
        NewYearMonitor.DEBUG = false;
        myLocationManager.dispose();
    }

    /** Ticks the stage until the check, run on the GL thread, holds: at most 300 ticks 50 ms apart. */
    private void tickUntil(Callable<Boolean> done) throws Exception {
        // The check runs before each tick, so a condition that already holds costs no tick. Each
        // round sleeps 50 ms of real time, then ticks once on the GL thread.
        for (int i = 0; i < 300 && !myController.run(done); i++) {
            Thread.sleep(50);
            myController.run(() -> {
                myTicker.tick();
                return null;
            });
        }
        // Rechecks after the loop so that a timeout fails here.
        assertTrue(myController.run(done));
    }

    private static DisplayObjectContainer child(DisplayObjectContainer c, String name) {
        return (DisplayObjectContainer) c.getChildByName(name);
    }

    @Test
    public void streetLifeAndHolidays() throws Exception {
        NewYearMonitor.DEBUG = true;
        PixiRenderer renderer = new PixiRenderer(myController);
        GLSurfaceView view = new GLSurfaceView(RuntimeEnvironment.getApplication());
        view.setRenderer(renderer);
        view.layout(0, 0, 300, 400);
        AmericanaLandscape landscape = myController.run(() -> {
            YoStage stage = new YoStage(new YoStageModel(myMoment, myTicker), renderer);
            renderer.stage.addChild(stage);
            stage.setSize(300, 400);
            // start runs the load to its end within this GL call; if the load failed, the assert's
            // message shows the error.
            LandscapeLoadTask task = Host.geti().createLandscapeLoadTask(stage, NativeLandscapes.IDS[0]);
            task.start();
            assertTrue(task.getError() + "", task.isSuccess());
            stage.selectLandscape(task.landscape);
            stage.setPlay(true);
            stage.apply();
            AmericanaLandscape l = (AmericanaLandscape) task.landscape;
            DisplayObjectContainer book = child(l.getLand().getContentDob(), "landSeasonBook");
            // The garland hangs under the first page of the season book, in the first line of the
            // street life.
            DisplayObject garland = child(child(child((DisplayObjectContainer) book.getChildAt(0), "streetLife"), "firstLine"), "garland");
            assertFalse(garland.isVisible());
            // An elevation of -20 degrees puts the sun below the horizon. The garland stays hidden
            // until the model is applied.
            stage.getModel().light.sunElevation = -20;
            stage.getModel().apply();
            assertTrue(garland.isVisible());
            return l;
        });
        // The land's width is 1280 scaled by the landscape's vector scale, within one unit.
        assertEquals(0, myController.run(() -> landscape.getLand().getWidth() - 1280 * landscape.getVectorScale()), 1);

        DisplayObjectContainer actors = myController.run(() -> landscape.streetLife.getActorsContainer());
        // A one-element array lets the check, which is a lambda, store the Moroz it finds.
        Moroz[] moroz = new Moroz[1];
        tickUntil(() -> {
            for (DisplayObject dob : actors.children) if (dob instanceof Moroz) moroz[0] = (Moroz) dob;
            return moroz[0] != null;
        });
        float x = myController.run(moroz[0]::getX);
        // A move of more than one unit from the recorded x shows that he walks rather than stands.
        tickUntil(() -> Math.abs(moroz[0].getX() - x) > 1);
        // A tap on the GL view at one of his bones.
        myController.run(() -> {
            DisplayObject bone = moroz[0];
            while (!(bone instanceof Sprite)) bone = ((DisplayObjectContainer) bone).getChildAt(0);
            // Reads the transform as a 3 by 3 matrix by rows: entries 0 and 4 are scales, and 2
            // and 5 are offsets. The touch therefore lands 3 by 6 local units from the bone's
            // origin.
            float[] t = bone.getWorldTransform();
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                // A down followed by an up at the same point makes the tap, and the gifts exist as
                // soon as it is handled.
                renderer.stage.onTouchEvent(MotionEvent.obtain(0, 0, action, t[2] + t[0] * 3, t[5] + t[4] * 6, 0), 0);
            }
            return null;
        });
        DisplayObjectContainer gifts = myController.run(() -> child(actors, "particleContainer"));
        assertTrue(myController.run(() -> gifts.children.size()) >= 8);
        DisplayObject gift = myController.run(() -> gifts.getChildAt(0));
        // y grows downward, so a gift more than 10 above the Moroz has flown up.
        tickUntil(() -> gift.getY() < moroz[0].getY() - 10);

        // Both counts come from one GL call, so no tick can add or remove actors between them.
        int added = myController.run(() -> {
            int before = actors.children.size();
            Calendar c = Calendar.getInstance();
            c.set(2026, Calendar.OCTOBER, 31, 12, 0);
            myMoment.moment.setLocalTime(c.getTime());
            myMoment.apply();
            landscape.getStageModel().apply();
            return actors.children.size() - before;
        });
        assertEquals(3, added);
    }
}
