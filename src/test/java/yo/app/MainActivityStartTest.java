/*
 * Robolectric tests that bring up MainActivity with the main looper paused and check what the
 * loaded screen does. Most tests go through start, which loads a location's info from
 * StandInServer, makes that location the selected home, builds the activity and idles until the
 * wait screen hides. State owned by the GL thread is read by queuing a task on
 * app.glThreadController and blocking on a latch or FutureTask. idle advances the main looper
 * between polls, and each poll gives up after a fixed number of rounds. tearDown destroys the
 * activity in myController and resets the static edition and purchase flags.
 */
package yo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import yo.app.activity.MainActivity;
import yo.app.activity.MobileFragment;
import yo.host.Host;
import yo.host.model.HostModel;
import yo.host.model.LicenseManager;
import yo.host.model.Version;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.ServerLocationInfoLoadTask;
import yo.lib.model.location.ServerLocationInfoRequest;
import yo.lib.model.location.geo.GeoLocationRequestTask;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.weather.model.Weather;
import yo.lib.model.server.YoServer;
import yo.lib.stage.YoStage;
import yo.lib.stage.landscape.Landscape;
import yo.lib.ui.screen.wait.WaitScreen;
import yo.stubs.ads.AdNetwork;
import yo.stubs.billing.StoreBilling;
import yo.stubs.server.StandInServer;

/**
 * Starts the main activity with a known home location (its info loaded from the stand-in server) and waits until the wait screen has
 * faded over the landscape of that location; tilting the device then moves the landscape's parallax.
 * A shake in a fair sky shows its effect. In the free edition the banner shows until the unlimited edition is bought. On a first launch the location is detected.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MainActivityStartTest {
    /**
     * Every test assigns this, either through start or directly, because tearDown always takes it
     * down.
     */
    private ActivityController<MainActivity> myController;

    @After
    public void tearDown() {
        // setup left the activity resumed, so it is taken down in lifecycle order before the next
        // test builds its own.
        myController.pause().stop().destroy();
        // These values are static, so a change made by one test would otherwise carry over into
        // later tests.
        HostModel.EDITION = Version.EDITION;
        StoreBilling.setPurchased(LicenseManager.UNLIMITED, false);
    }

    /** Starts the main activity at the given home location and waits until the wait screen is gone. */
    private App start(String homeId) throws Exception {
        // The server URL must be set before the info task starts, because the task loads through
        // YoServer.
        YoServer.geti().setServerUrl(StandInServer.start());
        ServerLocationInfoLoadTask task = new ServerLocationInfoLoadTask(new ServerLocationInfoRequest(homeId));
        task.start();
        // Each round is about 50 ms of sleep plus looper time, so the wait ends after roughly 15
        // s. Past that, start goes on even if the task has not finished.
        for (int i = 0; i < 300 && !task.isFinished(); i++) idle();
        LocationManager lm = Host.geti().getModel().getLocationManager();
        // Setting the home id and then selecting the home alias takes effect only when apply
        // commits both.
        lm.setHomeId(homeId);
        lm.setSelectedId(Location.ID_HOME);
        lm.apply();
        // setup takes the activity through create, start and resume until it is visible.
        myController = Robolectric.buildActivity(MainActivity.class).setup();
        App app = ((MobileFragment) myController.get().getFragmentManager().findFragmentById(R.id.dock)).getApp();
        // The screen stays null until it is built. The loop ends once a screen exists and the wait
        // screen is hidden, or after 300 rounds.
        for (int i = 0; i < 300 && (app.getView().screen == null || app.getView().waitScreen.isVisible()); i++) idle();
        return app;
    }

    /**
     * The free edition shows its banner, whose "remove ads" line opens the unlimited edition's store page, and a forecast of
     * three days, until the unlimited edition is bought.
     */
    @Test
    public void freeEditionShowsBannerUntilBought() throws Exception {
        // The edition is set before start so that the activity is built as the free edition.
        HostModel.EDITION = HostModel.Edition.FREE;
        App app = start("2640729");
        // Weather arrives asynchronously. The test waits until the day after tomorrow has weather,
        // then expects none four days ahead.
        for (int i = 0; i < 300 && !showsWeatherInDays(app, 2); i++) idle();
        assertTrue(showsWeatherInDays(app, 2));
        assertFalse(showsWeatherInDays(app, 4));
        ViewGroup ads = myController.get().findViewById(R.id.ads_container);
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertTrue(ads.getChildAt(0) instanceof AdNetwork.Banner);
        TextView remove = myController.get().findViewById(R.id.ads_remove_text);
        assertEquals("Remove ads", remove.getText().toString());
        remove.performClick();
        // The click starts an activity whose data is the store page; the shadow application
        // records it as the next started activity.
        assertEquals(HostModel.getUnlimitedStorePageUrl(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        StoreBilling.setPurchased(LicenseManager.UNLIMITED, true);
        // After the purchase, the test waits for both results together: the banner gone and
        // weather present for day four.
        for (int i = 0; i < 300 && (ads.getVisibility() == View.VISIBLE || !showsWeatherInDays(app, 4)); i++) idle();
        assertEquals(View.GONE, ads.getVisibility());
        assertTrue(showsWeatherInDays(app, 4));
    }

    /** Whether the main screen has weather for noon of the day that many days from today. */
    private static boolean showsWeatherInDays(App app, int days) throws Exception {
        // The moment model is changed only on the GL thread. The test therefore runs its steps in
        // a FutureTask queued there and waits up to 10 s, and a timeout throws. goLive first
        // resets the moment to now, so createLocalTime yields today.
        MomentModel mm = app.getModel().getMomentModel();
        FutureTask<Boolean> task = new FutureTask<>(() -> {
            mm.moment.goLive();
            Date today = mm.moment.createLocalTime();
            // Date normalises an overflowing day. For example, the 30th plus 4 in a 31-day month
            // gives noon on the 3rd of the next month. The moment is left at that noon rather than
            // live.
            mm.moment.setLocalTime(new Date(today.getYear(), today.getMonth(), today.getDate() + days, 12, 0));
            mm.moment.apply();
            mm.apply();
            return mm.weather.have;
        });
        app.glThreadController.queueEvent(task);
        return task.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void startsToLandscape() throws Exception {
        SensorManager sensors = (SensorManager) Host.geti().getSystemService(Context.SENSOR_SERVICE);
        // The shadow sensor manager has no accelerometer until one is added, so it is added before
        // the activity starts.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        App app = start("2640729");
        // The latch lets the test thread wait up to 5 s for the GL thread to fill these values:
        // the landscape, the stage and the wait screen's visibility.
        final Object[] seen = new Object[3];
        final CountDownLatch done = new CountDownLatch(1);
        app.glThreadController.queueEvent(new Runnable() {
            public void run() {
                YoStage yostage = app.getView().screen.yostage;
                WaitScreen waitScreen = app.getView().waitScreen;
                seen[0] = yostage.getLandscape();
                seen[1] = yostage.stage;
                seen[2] = waitScreen.isVisible();
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertNotNull("landscape", seen[0]);
        // Checks that the stage of yostage is the same object the view exposes.
        assertSame(app.getView().getStage(), seen[1]);
        assertFalse("wait screen visible", (Boolean) seen[2]);
        assertEquals("2640729", app.getModel().getLocation().getResolvedId());

        final AtomicInteger changes = new AtomicInteger();
        ((Landscape) seen[0]).onParallaxChange.add(e -> changes.incrementAndGet());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{3, 6, 6}).build());
        for (int i = 0; i < 300 && changes.get() == 0; i++) idle();
        assertTrue("parallax moved", changes.get() > 0);
        // A host without a geo location monitor still closes the screen.
        Host.geti().getModel().getLocationManager().setGeoLocationMonitor(null);
    }

    /** On a system that lacks what the app needs, the screen explains it, and OK closes it. */
    @Test
    public void poorAndroidExplains() {
        // The exception is set on the host before the activity is built, and its message is
        // expected at the start of the dialog.
        Host.geti().poorAndroidException = new Exception("The app's files folder is missing");
        myController = Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("The app's files folder is missing"));
        // Back or a tap outside the dialog gives the screen its focus.
        myController.windowFocusChanged(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets any work queued by the click run before isFinishing is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(myController.get().isFinishing());
    }

    /** A Play services error that has no resolution is shown once, not again on each resume. */
    @Test
    public void connectionErrorShownOnce() throws Exception {
        App app = start("2640729");
        // The geo location request runs on the host's monitor, and the error dialog is expected to
        // be showing right after start.
        new GeoLocationRequestTask(Host.geti().getModel().getLocationManager().getGeoLocationMonitor()).start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        myController.pause().resume().postResume();
        // A second showing would have produced a newer dialog. Finding the same one after pause
        // and resume therefore means none was shown.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** A shake under a fair sky shows the landscape's placeholder of the shake effect. */
    @Test
    public void shakeInFairSkyShowsPlaceholder() throws Exception {
        SensorManager sensors = (SensorManager) Host.geti().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        App app = start("2640729");
        Weather fair = new Weather();
        // The fair sky is given to the weather controller on the GL thread. The loop below waits,
        // by object identity, until the moment model holds it.
        fair.sky.clouds.setValue("fair");
        MomentModel mm = app.getModel().getMomentModel();
        app.glThreadController.queueEvent(() -> mm.weatherController.setDebugWeather(fair));
        for (int i = 0; i < 100 && mm.weather != fair; i++) idle();
        // A reading of 30 on x alone is a much sharper jolt than the tilt used in
        // startsToLandscape.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{30, 0, 0}).build());
        FutureTask<Boolean> shown = new FutureTask<>(() ->
            app.getView().screen.yostage.getLandscape().getLand().getContentDob().getChildByName("amelie").isVisible());
        app.glThreadController.queueEvent(shown);
        assertTrue(shown.get(10, TimeUnit.SECONDS));
    }

    /** With no selected location, a granted permission and a fix near Oxford make Oxford the home, with geo location on. */
    @Test
    public void firstLaunchDetectsLocation() throws Exception {
        YoServer.geti().setServerUrl(StandInServer.start());
        Host host = Host.geti();
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // The package is installed and GPS enabled before the activity is built, so both are in
        // place when it starts.
        shadowOf(host.getPackageManager()).installPackage(gms);
        android.location.LocationManager alm = (android.location.LocationManager) host.getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager slm = shadowOf(alm);
        slm.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        myController = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowActivity activity = shadowOf(myController.get());
        // The activity's first request for a result is taken as the permission request.
        Intent request = activity.getNextStartedActivityForResult().intent;
        shadowOf(host).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The extras carry the names and results arrays, marking fine location as granted. The
        // shadow application is also told the permission is granted.
        activity.receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.75);
        fix.setLongitude(-1.26);
        LocationManager lm = host.getModel().getLocationManager();
        App app = ((MobileFragment) myController.get().getFragmentManager().findFragmentById(R.id.dock)).getApp();
        for (int i = 0; i < 300 && (app.getView().screen == null || app.getView().waitScreen.isVisible()); i++) {
            // The fix is fed again on each round, but only until the location manager has a geo
            // location id.
            if (lm.getLastGeoLocationId() == null) slm.simulateLocation(fix);
            idle();
        }
        assertEquals("2640729", app.getModel().getLocation().getResolvedId());
        assertTrue(lm.isGeoLocationEnabled());
        // A delta of 0 requires exactly the latitude given to the fix.
        assertEquals(51.75, lm.getGeoLocationInfo().getLatitude(), 0);
    }

    private static void idle() throws InterruptedException {
        // The sleep lets server and GL threads progress, and the main looper then advances its
        // clock by 50 ms, running whatever falls due. In paused mode, nothing on the main looper
        // runs unless it is idled.
        Thread.sleep(50);
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }
}
