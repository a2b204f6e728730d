package yo.host.controller;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import rs.lib.RsSystemContext;
import rs.lib.event.Signal;

/**
 * Reads the accelerometer while playing and dispatches onShake, on the main thread, when the
 * device is shaken: an acceleration above 2.5 g, at most once a second.
 */
public class AccelerometerController {
    private static final float SHAKE_G = 2.5f;
    private static final long SHAKE_PAUSE_MS = 1000;

    public Signal onShake = new Signal();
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

    /** Records the parallax option. */
    public void setParallaxEnabled(boolean enabled) {
        myIsParallaxEnabled = enabled;
    }
}
