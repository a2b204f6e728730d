package yo.lib.landscape.airport.runaway;

import static org.junit.Assert.*;

import android.opengl.GLSurfaceView;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.lib.actor.Actor2d;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.PixiRenderer;
import rs.lib.task.CompositeTask;
import rs.lib.thread.AbstractGLThreadController;
import rs.lib.time.Ticker;
import yo.host.Host;
import yo.lib.landscape.NativeLandscapes;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.stage.YoStage;
import yo.lib.stage.landscape.Landscape;
import yo.lib.stage.landscape.LandscapeLoadTask;
import yo.lib.stage.model.YoStageModel;

/** A "q" special event makes a plane of the planes tree take off and climb. */
@RunWith(RobolectricTestRunner.class)
public class PlanesPartTest {
    private final AbstractGLThreadController myController = new AbstractGLThreadController() {};

    private <T> T onGl(Callable<T> callable) throws Exception {
        FutureTask<T> task = new FutureTask<>(callable);
        myController.queueEvent(task);
        return task.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void planeTakesOff() throws Exception {
        PixiRenderer renderer = new PixiRenderer(myController);
        GLSurfaceView view = new GLSurfaceView(RuntimeEnvironment.getApplication());
        view.setRenderer(renderer);
        view.layout(0, 0, 300, 400);
        DisplayObjectContainer takeOff = new DisplayObjectContainer();
        takeOff.name = "take_off";
        PlanesPart part = onGl(() -> {
            YoStage stage = new YoStage(new YoStageModel(new MomentModel(new Location(new LocationManager())), new Ticker()), renderer);
            renderer.stage.addChild(stage);
            stage.setSize(300, 400);
            stage.setPlay(true);
            LandscapeLoadTask task = Host.geti().createLandscapeLoadTask(stage, NativeLandscapes.IDS[3]);
            task.start();
            Landscape landscape = task.landscape;
            stage.selectLandscape(landscape);
            PlanesPart planes = new PlanesPart("planes", null) {{
                myDob = new DisplayObjectContainer();
                ((DisplayObjectContainer) myDob).addChild(takeOff);
            }};
            PlanesPart.DEBUG_BAN_SPAWN = true;
            CompositeTask preload = new CompositeTask();
            landscape.getLand().add(planes);
            planes.contributePreloadTask(preload, stage);
            preload.start();
            planes.setPlay(true);
            assertTrue(planes.specialEvent("q"));
            return planes;
        });
        Actor2d plane = (Actor2d) takeOff.getChildAt(0);
        float x0 = plane.getX();
        float y0 = plane.getY();
        for (int i = 0; i < 100 && plane.getY() >= y0 && plane.parent != null; i++) Thread.sleep(100);
        assertNotEquals(x0, plane.getX(), 1);
        assertTrue(plane.getY() < y0);
        assertNotEquals(0, plane.getRotation(), 0);
    }
}
