package yo.lib.landscape.americana;

import static org.junit.Assert.*;

import android.opengl.GLSurfaceView;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.PixiRenderer;
import rs.lib.time.Ticker;
import yo.host.Host;
import yo.lib.landscape.NativeLandscapes;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.stage.YoStage;
import yo.lib.stage.landscape.LandscapeLoadTask;
import yo.lib.stage.model.YoStageModel;
import yo.lib.town.man.Man;
import yo.GlTestThread;

/** The americana loads by its id onto a stage: men come into its street and walk, and Halloween and a staged scene fill it. */
@RunWith(RobolectricTestRunner.class)
public class AmericanaLandscapeTest {
    private final GlTestThread myController = new GlTestThread();
    private final Ticker myTicker = new Ticker();
    private final LocationManager myLocationManager = new LocationManager();
    private final MomentModel myMoment = new MomentModel(new Location(myLocationManager));

    @After
    public void tearDown() {
        myLocationManager.dispose();
    }

    private void tick(int ms) throws Exception {
        for (int i = 0; i < ms / 50; i++) {
            Thread.sleep(50);
            myController.run(() -> {
                myTicker.tick();
                return null;
            });
        }
    }

    @Test
    public void streetLifeWalks() throws Exception {
        PixiRenderer renderer = new PixiRenderer(myController);
        GLSurfaceView view = new GLSurfaceView(RuntimeEnvironment.getApplication());
        view.setRenderer(renderer);
        view.layout(0, 0, 300, 400);
        AmericanaLandscape landscape = myController.run(() -> {
            YoStage stage = new YoStage(new YoStageModel(myMoment, myTicker), renderer);
            renderer.stage.addChild(stage);
            stage.setSize(300, 400);
            LandscapeLoadTask task = Host.geti().createLandscapeLoadTask(stage, NativeLandscapes.IDS[0]);
            task.start();
            assertTrue(task.getError() + "", task.isSuccess());
            stage.selectLandscape(task.landscape);
            stage.setPlay(true);
            stage.apply();
            return (AmericanaLandscape) task.landscape;
        });
        assertEquals(0, myController.run(() -> landscape.getLand().getWidth() - 1280 * landscape.getVectorScale()), 1);
        DisplayObjectContainer actors = myController.run(() -> landscape.streetLife.getActorsContainer());
        tick(1500);
        Man man = myController.run(() -> (Man) actors.getChildAt(0));
        float x = myController.run(man::getX);
        tick(500);
        assertNotEquals(x, myController.run(man::getX), 1);
        assertSame(actors, myController.run(() -> man.parent));

        // On Halloween two pumpkins and a death join the actors.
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
        tick(500);
        int n = myController.run(() -> {
            landscape.setupScreenshot(null);
            return actors.children.size();
        });
        assertEquals(27, n);
    }
}
