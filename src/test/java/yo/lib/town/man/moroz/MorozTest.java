package yo.lib.town.man.moroz;

import static org.junit.Assert.*;

import android.opengl.GLSurfaceView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.PixiRenderer;
import rs.lib.time.Ticker;
import yo.host.Host;
import yo.lib.landscape.NativeLandscapes;
import yo.lib.landscape.americana.AmericanaLandscape;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.stage.YoStage;
import yo.lib.stage.landscape.LandscapeLoadTask;
import yo.lib.stage.landscape.monitors.NewYearMonitor;
import yo.lib.stage.model.YoStageModel;
import yo.GlTestThread;

/** In the New Year period the americana's garland shines at night, and a Moroz comes whose tap throws gifts. */
@RunWith(RobolectricTestRunner.class)
public class MorozTest {
    private final LocationManager myLocationManager = new LocationManager();

    @After
    public void tearDown() {
        NewYearMonitor.DEBUG = false;
        myLocationManager.dispose();
    }

    private final GlTestThread myController = new GlTestThread();
    private final Ticker myTicker = new Ticker();

    private void tick(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            Thread.sleep(30);
            myController.run(() -> {
                myTicker.tick();
                return null;
            });
        }
    }

    private static DisplayObjectContainer child(DisplayObjectContainer c, String name) {
        return (DisplayObjectContainer) c.getChildByName(name);
    }

    @Test
    public void newYear() throws Exception {
        NewYearMonitor.DEBUG = true;
        PixiRenderer renderer = new PixiRenderer(myController);
        GLSurfaceView view = new GLSurfaceView(RuntimeEnvironment.getApplication());
        view.setRenderer(renderer);
        view.layout(0, 0, 300, 400);
        DisplayObjectContainer gifts = myController.run(() -> {
            YoStage stage = new YoStage(new YoStageModel(new MomentModel(new Location(myLocationManager)), myTicker), renderer);
            renderer.stage.addChild(stage);
            stage.setSize(300, 400);
            LandscapeLoadTask task = Host.geti().createLandscapeLoadTask(stage, NativeLandscapes.IDS[0]);
            task.start();
            stage.selectLandscape(task.landscape);
            stage.setPlay(true);
            AmericanaLandscape landscape = (AmericanaLandscape) task.landscape;
            DisplayObjectContainer book = child(landscape.getLand().getContentDob(), "landSeasonBook");
            DisplayObject garland = child(child(child((DisplayObjectContainer) book.getChildAt(0), "streetLife"), "firstLine"), "garland");
            assertFalse(garland.isVisible());
            stage.getModel().light.sunElevation = -20;
            stage.getModel().apply();
            assertTrue(garland.isVisible());

            landscape.streetLife.getMenController().saturate(1);
            DisplayObjectContainer actors = landscape.streetLife.getActorsContainer();
            Moroz moroz = (Moroz) actors.getChildAt(0);
            moroz.doTap(null);
            return child(actors, "particleContainer");
        });
        assertTrue(gifts.children.size() >= 8);
        DisplayObject gift = gifts.getChildAt(0);
        tick(1);
        float y = gift.getY();
        tick(4);
        assertTrue(gift.getY() < y);
    }
}
