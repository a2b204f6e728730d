/*
 * Checks that a listener removing itself during dispatch runs once, while the listener added after
 * it still runs on both dispatches, in the order they were added.
 */
package rs.lib.event;

import static org.junit.Assert.*;

import java.util.ArrayList;

import org.junit.Test;

public class SignalTest {

    @Test
    public void listenerRemovesItselfDuringDispatch() {
        final Signal signal = new Signal();
        final ArrayList<String> calls = new ArrayList<>();
        signal.add(new EventListener() {
            @Override
            public void onEvent(Event event) {
                calls.add("once:" + ((DeltaEvent) event).delta);
                signal.remove(this);
            }
        });
        signal.add(new EventListener() {
            @Override
            public void onEvent(Event event) {
                calls.add("always");
            }
        });
        signal.dispatch(new DeltaEvent("change", 1));
        signal.dispatch(new DeltaEvent("change", 2));
        // The first dispatch runs both listeners and removes the first; the second dispatch runs
        // only "always".
        assertEquals("[once:1, always, always]", calls.toString());
    }
}
