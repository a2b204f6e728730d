package yo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import rs.lib.D;
import rs.lib.script.Script;
import yo.app.activity.MainActivity;
import yo.app.activity.MobileFragment;
import yo.app.videoCapture.DaySwipeScript;
import yo.host.Host;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.ServerLocationInfoLoadTask;
import yo.lib.model.location.ServerLocationInfoRequest;
import yo.lib.model.server.YoServer;
import yo.lib.stage.landscape.monitors.NewYearMonitor;
import yo.lib.stage.landscape.parts.SnowmanPart;
import yo.stubs.server.StandInServer;

/**
 * Store shots and video capture, started from the debug items of the main screen's overflow menu.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ShotsTest {
    private ActivityController<MainActivity> myController;
    private MobileFragment myFragment;

    @Before
    public void start() throws Exception {
        D.debug = true;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        YoServer.geti().setServerUrl(StandInServer.start());
        ServerLocationInfoLoadTask info = new ServerLocationInfoLoadTask(new ServerLocationInfoRequest("2643743"));
        info.start();
        waitFor(info::isFinished);
        LocationManager lm = Host.geti().getModel().getLocationManager();
        lm.setHomeId("2643743");
        lm.setSelectedId(Location.ID_HOME);
        lm.apply();
    }

    @After
    public void restore() {
        D.debug = false;
        D.SCREEN_SHOOTING = false;
        D.VIDEO_CAPTURE = false;
        D.slowFactor = 1;
    }

    @Test
    public void storeShotsPerLocale() throws Exception {
        D.SCREEN_SHOOTING = true;
        startMainScreen();
        clickMenuItem("Store shots");
        ListView shots = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.debug_list);
        shots.performItemClick(null, 0, 0);
        myController.get().onBackPressed();
        File dir = new File(Environment.getExternalStorageDirectory(), "YoApp/store_shots");
        waitFor(() -> new File(dir, "en/p1.png").length() > 0);
        myController.get().onBackPressed();
        waitFor(() -> new File(dir, "ru/p1.png").length() > 0);
    }

    @Test
    public void videoCaptureRunsDaySwipe() throws Exception {
        D.VIDEO_CAPTURE = true;
        D.slowFactor = 0.1f;
        startMainScreen();
        clickMenuItem("Video capture");
        final DaySwipeScript[] script = new DaySwipeScript[1];
        waitFor(() -> (script[0] = (DaySwipeScript) field(field(myFragment.getApp(), App.class, "myVideoCaptureController"), null, "myScript")) != null);
        final boolean[] finished = new boolean[1];
        script[0].onFinishCallback = s -> finished[0] = !s.isCancelled();
        waitFor(() -> finished[0]);
        Location location = myFragment.getApp().getModel().getLocation();
        assertEquals("2640729", location.getResolvedId());
        assertEquals("Oxford", location.getInfo().getName());
        assertEquals("London", LocationInfoCollection.geti().get("2643743").getName());
        assertEquals("com.yowindow.village", myFragment.getApp().getView().screen.yostage.getLandscape().info.getId());
    }

    /** Back runs the video scripts in turn, wrapping to the first; each ends in its landscape and season. */
    @Test
    public void videoScriptsEndWithTheirSeasons() throws Exception {
        D.VIDEO_CAPTURE = true;
        D.slowFactor = 0.02f;
        startMainScreen();
        App app = myFragment.getApp();
        Script[] scripts = (Script[]) field(onGl(app::requestVideoCaptureController), null, "myScripts");
        String[] expected = {"village summer", "town winter", "valley summer", "valley autumn", "valley winter",
            "airport winter", "seaside summer", "oriental spring", "village summer"};
        for (int i = 0; i < expected.length; i++) {
            String[] end = new String[1];
            scripts[i % scripts.length].onFinishCallback = s -> end[0] = s.isCancelled() ? "cancelled"
                : app.getView().screen.yostage.getLandscape().info.getName() + " " + app.getModel().getMomentModel().day.getSeasonId();
            myController.get().onBackPressed();
            waitFor(() -> end[0] != null);
            assertEquals(expected[i], end[0]);
        }
        assertFalse(NewYearMonitor.DEBUG || SnowmanPart.DEBUG);
    }

    private void startMainScreen() throws Exception {
        myController = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        myFragment = (MobileFragment) myController.get().getFragmentManager().findFragmentById(R.id.dock);
        waitFor(() -> myFragment.getApp() != null && myFragment.getApp().getView().screen != null
            && (Boolean) field(myFragment, null, "myIsStartedInMainThread")
            && myFragment.getApp().getModel().getLocation().getInfo() != null);
    }

    private void clickMenuItem(String title) {
        myFragment.getOverflowMenuController().open();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.overflow_menu_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText().toString())) {
                list.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private <T> T onGl(Callable<T> callable) throws Exception {
        FutureTask<T> task = new FutureTask<>(callable);
        myFragment.getApp().glThreadController.queueEvent(task);
        return task.get(10, TimeUnit.SECONDS);
    }

    private static Object field(Object o, Class<?> c, String name) throws Exception {
        if (o == null) return null;
        java.lang.reflect.Field f = (c != null ? c : o.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.call());
    }
}
