package rs.lib.time;

import rs.lib.event.Event;
import rs.lib.event.Signal;

/**
 * Dispatches onTick once a frame, when its owner calls tick().
 */
public class Ticker {
    public Signal onTick = new Signal();
    /** Milliseconds between the last two ticks, 0 at the first. */
    public float lastDeltaMs;

    private long myLastMs = -1;
    private boolean myIsDisposed;

    public void tick() {
        if (myIsDisposed) return;
        long ms = System.currentTimeMillis();
        lastDeltaMs = myLastMs == -1 ? 0 : ms - myLastMs;
        myLastMs = ms;
        onTick.dispatch(new Event("tick"));
    }

    /** Stops the ticks; listeners may still remove themselves. */
    public void dispose() {
        myIsDisposed = true;
    }
}
