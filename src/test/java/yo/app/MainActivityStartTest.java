package yo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import yo.app.activity.MainActivity;
import yo.app.activity.MobileFragment;
import yo.host.Host;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.ServerLocationInfoLoadTask;
import yo.lib.model.location.ServerLocationInfoRequest;
import yo.lib.model.server.YoServer;
import yo.lib.stage.YoStage;
import yo.lib.stage.landscape.Landscape;
import yo.lib.ui.screen.wait.WaitScreen;
import yo.stubs.server.StandInServer;

/**
 * Starts the main activity with a known home location (its info loaded from the stand-in server) and waits until the wait screen has
 * faded over the landscape of that location; tilting the device then moves the landscape's parallax.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MainActivityStartTest {
    private ActivityController<MainActivity> myController;

    @After
    public void tearDown() {
        myController.pause().stop().destroy();
    }

    @Test
    public void startsToLandscape() throws Exception {
        YoServer.geti().setServerUrl(StandInServer.start());
        ServerLocationInfoLoadTask info = new ServerLocationInfoLoadTask(new ServerLocationInfoRequest("2640729"));
        info.start();
        while (!info.isFinished()) idle();
        LocationManager lm = Host.geti().getModel().getLocationManager();
        lm.setHomeId("2640729");
        lm.setSelectedId(Location.ID_HOME);
        lm.apply();
        SensorManager sensors = (SensorManager) Host.geti().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        myController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = myController.get();
        App app = ((MobileFragment) activity.getFragmentManager().findFragmentById(R.id.dock)).getApp();
        for (int i = 0; i < 300 && (app.getView().screen == null || app.getView().waitScreen.isVisible()); i++) idle();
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
        assertSame(app.getView().getStage(), seen[1]);
        assertFalse("wait screen visible", (Boolean) seen[2]);
        assertEquals("2640729", app.getModel().getLocation().getResolvedId());

        final AtomicInteger changes = new AtomicInteger();
        ((Landscape) seen[0]).onParallaxChange.add(e -> changes.incrementAndGet());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{3, 6, 6}).build());
        for (int i = 0; i < 40 && changes.get() == 0; i++) idle();
        assertTrue("parallax moved", changes.get() > 0);
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(50);
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }
}
