package rs.lib.ui;

import android.os.SystemClock;
import android.view.MotionEvent;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.util.Timer;

/**
 * Carries a horizontal drag on after the finger lifts: it measures the drag's speed, and
 * start() then dispatches onStep with a shrinking dx every frame until the speed dies out.
 */
public class InertiaScrollHelper {
    /** The event of onStep: the x distance of one step, in pixels. */
    public static class InertiaEvent extends Event {
        public float dx;

        public InertiaEvent(float dx) {
            super("step");
            this.dx = dx;
        }
    }

    /** The speed kept after each 16 ms. */
    private static final float FRICTION = 0.95f;
    /** Pixels per ms below which the steps stop. */
    private static final float MIN_SPEED = 0.02f;
    /** A drag that paused this long before the finger lifted has no inertia. */
    private static final long MAX_PAUSE_MS = 100;

    public Signal onStep = new Signal();
    private final Timer myTimer = new Timer(16);
    private float myX;
    private long myTime;
    private float mySpeed;

    private EventListener onTick = new EventListener() {
        @Override
        public void onEvent(Event event) {
            long time = SystemClock.uptimeMillis();
            long dt = time - myTime;
            myTime = time;
            float dx = mySpeed * dt;
            mySpeed *= (float) Math.pow(FRICTION, dt / 16f);
            if (Math.abs(mySpeed) < MIN_SPEED) {
                stop();
            }
            onStep.dispatch(new InertiaEvent(dx));
        }
    };

    public InertiaScrollHelper() {
        myTimer.onTick.add(onTick);
    }

    public void touchBegin(MotionEvent e) {
        stop();
        myX = e.getX();
        myTime = e.getEventTime();
    }

    public void touchDrag(MotionEvent e) {
        long dt = e.getEventTime() - myTime;
        if (dt > 0) {
            // Recent moves weigh most.
            float speed = (e.getX() - myX) / dt;
            mySpeed = mySpeed == 0 ? speed : 0.8f * speed + 0.2f * mySpeed;
        }
        myX = e.getX();
        myTime = e.getEventTime();
    }

    /** Starts the steps, unless the drag was too slow or had stopped. */
    public void start() {
        if (SystemClock.uptimeMillis() - myTime > MAX_PAUSE_MS || Math.abs(mySpeed) < MIN_SPEED) {
            return;
        }
        myTime = SystemClock.uptimeMillis();
        myTimer.start();
    }

    public void stop() {
        myTimer.stop();
        mySpeed = 0;
    }

    public void dispose() {
        stop();
        myTimer.onTick.remove(onTick);
    }
}
