/*
 * Checks Timer, given a delay and repeat count, on both kinds of thread: on the main looper, where
 * idleFor moves the clock exactly, and on a plain thread with no looper, where an
 * AbstractGLThreadController's tick loop drives it. Both tests count onTick events to see the
 * timer fire the right number of times and then stop.
 */
package rs.lib.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.thread.AbstractGLThreadController;

@RunWith(RobolectricTestRunner.class)
public class TimerTest {

    /**
     * Makes a timer with the given delay in ms and repeat count whose every tick raises the shared
     * counter.
     */
    private static Timer counting(long delay, int repeat, final AtomicInteger ticks) {
        Timer timer = new Timer(delay, repeat);
        timer.onTick.add(new EventListener() {
            @Override
            public void onEvent(Event event) {
                ticks.incrementAndGet();
            }
        });
        return timer;
    }

    @Test
    public void ticksOnTheMainLooper() {
        AtomicInteger ticks = new AtomicInteger();
        Timer timer = counting(1000, 2, ticks);
        timer.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        // 1 ms short of the delay, nothing has fired.
        assertEquals(0, ticks.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(1, ticks.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        // A repeat of 2 stops at two ticks and the timer is no longer running.
        assertEquals(2, ticks.get());
        assertFalse(timer.isRunning());
    }

    @Test
    public void ticksOnAThreadWithoutLooperThroughItsController() throws Exception {
        final AbstractGLThreadController controller = new AbstractGLThreadController() {
        };
        final AtomicInteger ticks = new AtomicInteger();
        Thread gl = new Thread(new Runnable() {
            @Override
            public void run() {
                // Binds the controller to this thread before the timer starts, so the timer runs
                // its ticks through it.
                controller.setThread(Thread.currentThread());
                Timer timer = counting(20, 3, ticks);
                timer.start();
                long end = System.currentTimeMillis() + 5000;
                // Ticks the controller until the timer stops itself, or gives up after five
                // seconds of wall time.
                while (timer.isRunning() && System.currentTimeMillis() < end) {
                    controller.tick();
                    Thread.yield();
                }
                controller.dispose();
            }
        });
        gl.start();
        gl.join();
        // A repeat of 3 gives exactly three ticks.
        assertEquals(3, ticks.get());
    }
}
