/*
 * Runs TimerScript subclasses on the main looper's timer, one overriding the float tick form and
 * one the Event tick form, each finishing on its third tick. idle() advances Robolectric's paused
 * main looper clock so timer ticks fire deterministically. The second test starts two sub-scripts
 * from a parent's doStart and checks that cancelling the parent cancels a running sub-script and
 * stops its ticks.
 */
package rs.lib.script;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rs.lib.event.Event;
import rs.lib.event.EventListener;

@RunWith(RobolectricTestRunner.class)
public class ScriptTest {
    /** Finishes on its third tick of the form it overrides. */
    static class FloatTicks extends TimerScript {
        /**
         * Incremented on every tick; finish() at three means no later ticks arrive.
         */
        int ticks;

        @Override
        protected void doTick(float dt) {
            if (++ticks == 3) finish();
        }
    }

    static class EventTicks extends TimerScript {
        int ticks;

        @Override
        protected void doTick(Event event) {
            if (++ticks == 3) finish();
        }
    }

    /**
     * Advances the main looper clock by ms and runs whatever becomes due in that span.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void bothTickFormsRunUntilFinish() {
        final ArrayList<Script> finished = new ArrayList<>();
        FloatTicks a = new FloatTicks();
        EventTicks b = new EventTicks();
        // The two scripts report finishing through different paths, a callback and a signal, and
        // both land in the same list.
        a.onFinishCallback = new Script.Callback() {
            public void onEvent(Script s) {
                finished.add(s);
            }
        };
        b.onFinishSignal.add(new EventListener() {
            public void onEvent(Event e) {
                finished.add(((Script.ScriptEvent) e).script);
            }
        });
        a.start();
        b.start();
        // Paused right after starting, b gets no ticks during the first second.
        b.setPlay(false);
        idle(1000);
        assertEquals(3, a.ticks);
        assertEquals(0, b.ticks);
        b.setPlay(true);
        idle(1000);
        assertEquals(3, b.ticks);
        assertEquals(2, finished.size());
        assertFalse(a.isCancelled());
        // Finishing also stops the script's timer, so a finished script stops ticking.
        assertFalse(a.getTimer().isRunning());
    }

    @Test
    public void cancelEndsTheSubScript() {
        FloatTicks sub = new FloatTicks();
        Script route = new Script() {
            @Override
            protected void doStart() {
                runSubScript(new FloatTicks());
                runSubScript(sub);
            }
        };
        route.start();
        idle(40);
        // After 40 ms sub has ticked once, so it is running when the route is cancelled.
        assertEquals(1, sub.ticks);
        route.cancel();
        idle(1000);
        // A further second brings no tick, showing the cancel reached the sub-script.
        assertEquals(1, sub.ticks);
        assertTrue(route.isCancelled());
        assertTrue(sub.isCancelled());
    }
}
