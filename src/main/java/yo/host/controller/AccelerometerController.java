package yo.host.controller;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import rs.lib.RsSystemContext;
import rs.lib.event.DeltaEvent;
import rs.lib.event.Signal;

/**
 * Reads the accelerometer while playing and dispatches onShake, on the main thread, when the
 * device is shaken: an acceleration above 2.5 g, at most once a second. While parallax is enabled
 * it also dispatches onTilt with the device's tilt {rx, ry} in radians, for the landscape parallax.
 */
public class AccelerometerController {
    private static final float SHAKE_G = 2.5f;
    private static final long SHAKE_PAUSE_MS = 1000;

    public Signal onShake = new Signal();
    public Signal onTilt = new Signal();
    private SensorManager myManager;
    private boolean myIsPlay;
    private boolean myIsParallaxEnabled;
    private long myLastShakeMs;

    private SensorEventListener onSensorChanged = new SensorEventListener() {
        public void onSensorChanged(SensorEvent e) {
            float x = e.values[0], y = e.values[1], z = e.values[2];
            double g = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
            long ms = System.currentTimeMillis();
            if (g > SHAKE_G && ms - myLastShakeMs > SHAKE_PAUSE_MS) {
                myLastShakeMs = ms;
                onShake.dispatch(null);
            }
            if (myIsParallaxEnabled) {
                // Sideways tilt, and forward tilt from a phone held at 45 degrees.
                float rx = (float) Math.atan2(-x, Math.hypot(y, z));
                float ry = (float) (Math.atan2(z, y) - Math.PI / 4);
                onTilt.dispatch(new DeltaEvent("tilt", new float[]{rx, ry}));
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public AccelerometerController() {
        Context context = RsSystemContext.geti().getContext();
        myManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setPlay(boolean play) {
        if (myIsPlay == play) return;
        myIsPlay = play;
        Sensor sensor = myManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor == null) return;
        if (play) {
            myManager.registerListener(onSensorChanged, sensor, SensorManager.SENSOR_DELAY_UI);
        } else {
            myManager.unregisterListener(onSensorChanged);
        }
    }

    /** Turns the tilt for the parallax on or off. */
    public void setParallaxEnabled(boolean enabled) {
        myIsParallaxEnabled = enabled;
    }
}
