package yo.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static yo.app.activity.MainScreenTest.*;

import android.Manifest;
import android.os.Environment;
import android.widget.ListView;

import java.io.File;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import rs.lib.D;
import rs.lib.script.Script;
import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;
import yo.app.App;
import yo.app.R;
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
 * Store shots and video capture, started from the debug items of the overflow menu that the
 * header's menu button opens, with the helpers of MainScreenTest.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ShotsTest {
    private final MainScreenTest myScreen = new MainScreenTest();

    @Before
    public void setUp() throws Exception {
        D.debug = true;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        YoServer.geti().setServerUrl(StandInServer.start());
        ServerLocationInfoLoadTask task = new ServerLocationInfoLoadTask(new ServerLocationInfoRequest("2643743"));
        task.start();
        waitFor(task::isFinished);
        LocationManager lm = Host.geti().getModel().getLocationManager();
        lm.setHomeId("2643743");
        lm.setSelectedId(Location.ID_HOME);
        lm.apply();
    }

    @After
    public void restore() {
        myScreen.tearDown();
        D.debug = false;
        D.SCREEN_SHOOTING = false;
        D.VIDEO_CAPTURE = false;
        D.slowFactor = 1;
        // The video scripts fix the time, and give Oxford their scenes' names, for the whole process.
        TimeUtil.setDebugGmt(null);
        if (LocationInfoCollection.geti().get("2640729") != null) LocationInfoCollection.geti().get("2640729").setName("Oxford");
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

    /**
     * The menu's video capture moves to Oxford; Back then runs the video scripts in turn, wrapping
     * to the first, and each ends in its landscape, season and hour, also when the time was swiped
     * before it and when it runs a second time.
     */
    @Test
    public void videoScriptsEndWithTheirSeasons() throws Exception {
        D.VIDEO_CAPTURE = true;
        D.slowFactor = 0.02f;
        startMainScreen();
        clickMenuItem("Video capture");
        App app = myFragment.getApp();
        Script[] scripts = ReflectionHelpers.getField(onGl(app::requestVideoCaptureController), "myScripts");
        String[] end = new String[1];
        Moment moment = app.getModel().getMomentModel().moment;
        for (Script script : scripts) {
            script.onFinishSignal.add(e -> end[0] = script.isCancelled() ? "cancelled"
                : app.getView().screen.yostage.getLandscape().info.getName() + " " + app.getModel().getMomentModel().day.getSeasonId()
                + " " + moment.createLocalTime().getHours());
        }
        // The day swipe's last step, timed by the frames, passes 17:00 by a varying amount.
        String[] expected = {"village summer \\d+", "town winter 19", "valley summer 12", "valley autumn 15", "valley winter 19",
            "airport winter 18", "seaside summer 15", "oriental spring 12", "village summer \\d+", "town winter 19",
            "valley summer 12", "valley autumn 15", "valley winter 19"};
        for (int i = 0; i < expected.length; i++) {
            end[0] = null;
            onGl(() -> { moment.setLocalTime(new Date(116, 0, 1, 3, 0)); moment.apply(); return null; });
            myController.get().onBackPressed();
            waitFor(() -> end[0] != null);
            assertTrue(end[0], end[0].matches(expected[i]));
            if (i > 0) continue;
            Location location = app.getModel().getLocation();
            assertEquals("2640729", location.getResolvedId());
            assertEquals("Oxford", location.getInfo().getName());
            assertEquals("London", LocationInfoCollection.geti().get("2643743").getName());
        }
        assertFalse(NewYearMonitor.DEBUG || SnowmanPart.DEBUG);
    }

    /** Starts the main screen and waits for the home's info. */
    private void startMainScreen() throws Exception {
        myScreen.start();
        waitFor(() -> myFragment.getApp().getModel().getLocation().getInfo() != null);
    }

    private static void clickMenuItem(String title) throws Exception {
        ListView menu = openMenu();
        menu.performItemClick(null, titles(menu).indexOf(title), 0);
    }
}
