/*
 * Checks the main thread's Deferrer and DeferredAction. Work given to invokeLater and actions
 * marked with invalidate wait until apply, which runs them in the order they were queued; work
 * queued from inside that run is left for the main looper; an action invalidated several times
 * runs once per apply.
 */
package rs.lib.thread;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeferrerTest {

    @Test
    public void deferredWorkRunsLaterOnTheMainLooper() {
        final ArrayList<String> calls = new ArrayList<>();
        // On the test thread the current controller is the main thread's, so its deferrer drains
        // on the main looper.
        final Deferrer d = RsThreadManager.getCurrentThreadController().getDeferrer();
        d.invokeLater(new Runnable() {
            @Override
            public void run() {
                calls.add("first");
                // Queued while the deferrer is applying, this runs on a later pass instead of the
                // current one.
                d.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        calls.add("second");
                    }
                });
            }
        });
        DeferredAction action = new DeferredAction(new Runnable() {
            @Override
            public void run() {
                calls.add("action");
            }
        }, "test");
        action.invalidate();
        // A second invalidate before apply does not queue the action twice.
        action.invalidate();
        assertTrue(calls.isEmpty());

        d.apply();
        // apply runs the queued entry and then the action, each once.
        assertEquals("[first, action]", calls.toString());
        // Idling the main looper runs the work queued during the apply.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[first, action, second]", calls.toString());

        action.invalidate();
        action.apply();
        // The action already ran, so the second apply changes nothing.
        action.apply();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[first, action, second, action]", calls.toString());
    }
}
