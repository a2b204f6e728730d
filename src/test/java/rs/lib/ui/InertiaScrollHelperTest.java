/*
 * Feeds InertiaScrollHelper a short drag and checks that after start it emits onStep events on the
 * main looper whose dx falls on every step and then stops.
 */
package rs.lib.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rs.lib.event.Event;
import rs.lib.event.EventListener;

@RunWith(RobolectricTestRunner.class)
public class InertiaScrollHelperTest {
    /**
     * Builds a horizontal move at uptime t and x, with a down time of 0.
     */
    private static MotionEvent move(long t, float x) {
        return MotionEvent.obtain(0, t, MotionEvent.ACTION_MOVE, x, 0, 0);
    }

    @Test
    public void stepsDecayAfterAFling() {
        final ArrayList<Float> steps = new ArrayList<>();
        InertiaScrollHelper helper = new InertiaScrollHelper();
        helper.onStep.add(new EventListener() {
            public void onEvent(Event e) {
                steps.add(((InertiaScrollHelper.InertiaEvent) e).dx);
            }
        });
        long t = SystemClock.uptimeMillis();
        // Each move covers 16 px in 16 ms, a speed of 1 px per ms.
        helper.touchBegin(move(t, 0));
        helper.touchDrag(move(t + 16, 16));
        helper.touchDrag(move(t + 32, 32));
        helper.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertTrue(steps.size() > 10);
        // The first step is about 16, matching the drag's last 16 px per 16 ms.
        assertEquals(16, steps.get(0), 0.5f);
        for (int i = 1; i < steps.size(); i++) {
            assertTrue(steps.get(i) < steps.get(i - 1));
        }
        int count = steps.size();
        // Another five seconds adds no steps, so the motion has come to a halt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(count, steps.size());
    }
}
