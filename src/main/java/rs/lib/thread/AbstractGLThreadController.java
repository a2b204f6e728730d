package rs.lib.thread;

import java.util.ArrayList;

/**
 * The controller of a GL thread, which has no Looper: the renderer calls tick() on each
 * frame, and tick() runs the queued events, the delayed runnables that are due and the
 * deferrer.
 */
public abstract class AbstractGLThreadController implements IThreadController {
    private Thread myThread;
    private volatile boolean myIsDisposing;
    private final Deferrer myDeferrer = new Deferrer();
    private final ArrayList<Runnable> myEvents = new ArrayList<>();
    private final ArrayList<Runnable> myDelayed = new ArrayList<>();
    private final ArrayList<Long> myDelayedTimes = new ArrayList<>();

    /** Registers this controller for the thread. */
    public void setThread(Thread thread) {
        myThread = thread;
        RsThreadManager.register(thread, this);
    }

    @Override
    public Thread getThread() {
        return myThread;
    }

    @Override
    public synchronized void queueEvent(Runnable runnable) {
        myEvents.add(runnable);
    }

    /** Runs the runnable on a tick at least delayMs from now. */
    public synchronized void postDelayed(Runnable runnable, long delayMs) {
        myDelayed.add(runnable);
        myDelayedTimes.add(now() + delayMs);
    }

    public void tick() {
        ArrayList<Runnable> due = new ArrayList<>();
        synchronized (this) {
            due.addAll(myEvents);
            myEvents.clear();
            long now = now();
            for (int i = 0; i < myDelayed.size(); ) {
                if (myDelayedTimes.get(i) <= now) {
                    due.add(myDelayed.remove(i));
                    myDelayedTimes.remove(i);
                } else {
                    i++;
                }
            }
        }
        for (Runnable runnable : due) {
            runnable.run();
        }
        myDeferrer.apply();
    }

    @Override
    public boolean isDisposing() {
        return myIsDisposing;
    }

    public void setDisposing(boolean disposing) {
        myIsDisposing = disposing;
    }

    @Override
    public Deferrer getDeferrer() {
        return myDeferrer;
    }

    public synchronized void dispose() {
        myEvents.clear();
        myDelayed.clear();
        myDelayedTimes.clear();
        if (myThread != null) {
            RsThreadManager.unregister(myThread);
        }
    }

    private static long now() {
        return System.nanoTime() / 1000000;
    }
}
