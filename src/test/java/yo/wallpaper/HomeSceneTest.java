/*
 * Checks that the live wallpaper's engine and the daydream both show the home location's landscape
 * with weather. setUp points YoServer at StandInServer, loads the info for the home id, makes that
 * id home and selects the home location. Each test then drives its service's callbacks by hand and
 * reads the private myScene by reflection. assertShowsHome then polls that scene's stage on its GL
 * thread.
 */
package yo.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import rs.lib.pixi.PixiRenderer;
import yo.host.Host;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.ServerLocationInfoLoadTask;
import yo.lib.model.location.ServerLocationInfoRequest;
import yo.lib.model.server.YoServer;
import yo.lib.stage.YoStage;
import yo.stubs.GLSurfaceViewShadow;
import yo.stubs.server.StandInServer;

/** The live wallpaper's engine and the daydream show the home location's landscape with its live weather. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeSceneTest {
    @Before
    public void setUp() throws Exception {
        YoServer.geti().setServerUrl(StandInServer.start());
        // The location info for the id is fetched and awaited before the id is set as home.
        ServerLocationInfoLoadTask info = new ServerLocationInfoLoadTask(new ServerLocationInfoRequest("2988507"));
        info.start();
        waitFor(info::isFinished);
        LocationManager lm = Host.geti().getModel().getLocationManager();
        lm.setHomeId("2988507");
        lm.setSelectedId(Location.ID_HOME);
        // apply() commits the home id and the selection of Location.ID_HOME together.
        lm.apply();
    }

    @Test
    public void wallpaperShowsHome() throws Exception {
        WallpaperService.Engine engine = Robolectric.buildService(Wallpaper.class).create().get().onCreateEngine();
        SurfaceHolder holder = engine.getSurfaceHolder();
        // The callbacks run in turn: create, surface created, a 720x1280 surface with format 0,
        // then visible.
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, 0, 720, 1280);
        engine.onVisibilityChanged(true);
        // The scene is a private field of the engine, read by reflection.
        HomeScene scene = ReflectionHelpers.getField(engine, "myScene");
        assertShowsHome(scene);
        engine.onDestroy();
    }

    @Test
    public void daydreamShowsHome() throws Exception {
        // The system gives a dream its window; here a shown activity's window stands for it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Daydream dream = Robolectric.buildService(Daydream.class).create().get();
        ReflectionHelpers.setField(dream, "mWindow", activity.getWindow());
        dream.onAttachedToWindow();
        dream.onDreamingStarted();
        assertShowsHome(ReflectionHelpers.getField(dream, "myScene"));
    }

    /** Waits until the scene's stage shows a landscape and live weather, read on its GL thread, for the home. */
    private void assertShowsHome(HomeScene scene) throws Exception {
        GLSurfaceViewShadow shadow = Shadow.extract(scene.view);
        Callable<String> shown = () -> {
            FutureTask<String> task = new FutureTask<>(() -> {
                PixiRenderer renderer = (PixiRenderer) shadow.getRenderer();
                // Only the stage's first child is read, cast to YoStage; a missing or empty stage
                // counts as not shown yet.
                YoStage stage = renderer.stage == null || renderer.stage.children.isEmpty() ? null : (YoStage) renderer.stage.getChildAt(0);
                // The resolved id comes back only once a landscape is present and the current
                // weather has a time; otherwise null keeps waitFor polling.
                return stage != null && stage.getLandscape() != null && stage.getModel().getLocation().weather.current.time != null
                    ? stage.getModel().getLocation().getResolvedId() : null;
            });
            scene.view.queueEvent(task);
            return task.get(10, TimeUnit.SECONDS);
        };
        waitFor(() -> shown.call() != null);
        // The id is read again after the wait, so it must still be the home id.
        assertEquals("2988507", shown.call());
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 300 rounds of a 50 ms sleep plus 50 ms of paused main looper time.
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.call());
    }
}
