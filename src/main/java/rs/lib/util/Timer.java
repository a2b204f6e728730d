package rs.lib.util;

import android.os.Handler;
import android.os.Looper;

import rs.lib.event.Event;
import rs.lib.event.Signal;
import rs.lib.thread.AbstractGLThreadController;
import rs.lib.thread.RsThreadManager;

/**
 * Dispatches onTick every delay ms, repeatCount times (0 for endless), on the thread that
 * started it: through a Handler on that thread's Looper, or, on a GL thread that has no
 * Looper, through the frames of its thread controller.
 */
public class Timer {
    public Signal onTick = new Signal();

    private long myDelay;
    private final int myRepeatCount;
    private int myCount;
    private boolean myIsRunning;
    private int myRun;
    private Handler myHandler;
    private AbstractGLThreadController myController;

    public Timer(long delay) {
        this(delay, 0);
    }

    public Timer(long delay, int repeatCount) {
        myDelay = delay;
        myRepeatCount = repeatCount;
    }

    /** Starts counting from zero; does nothing while running. */
    public void start() {
        if (myIsRunning) {
            return;
        }
        myIsRunning = true;
        myCount = 0;
        myHandler = null;
        myController = null;
        Looper looper = Looper.myLooper();
        if (looper != null) {
            myHandler = new Handler(looper);
        } else {
            myController = (AbstractGLThreadController) RsThreadManager.getCurrentThreadController();
            if (myController == null) {
                throw new RuntimeException("Timer started on a thread with no Looper and no controller, thread=" + Thread.currentThread());
            }
        }
        schedule();
    }

    public void stop() {
        myIsRunning = false;
        myRun++;
    }

    /** Stops and forgets the ticks counted so far. */
    public void reset() {
        stop();
        myCount = 0;
    }

    public void setPlay(boolean play) {
        if (play) {
            start();
        } else {
            stop();
        }
    }

    public boolean isRunning() {
        return myIsRunning;
    }

    /** Takes effect from the next tick. */
    public void setDelay(long delay) {
        myDelay = delay;
    }

    public long getDelay() {
        return myDelay;
    }

    private void schedule() {
        final int run = myRun;
        Runnable tick = new Runnable() {
            @Override
            public void run() {
                if (run == myRun && myIsRunning) {
                    tick();
                }
            }
        };
        if (myHandler != null) {
            myHandler.postDelayed(tick, myDelay);
        } else {
            myController.postDelayed(tick, myDelay);
        }
    }

    private void tick() {
        myCount++;
        if (myRepeatCount != 0 && myCount >= myRepeatCount) {
            stop();
        } else {
            schedule();
        }
        onTick.dispatch(new Event("tick"));
    }
}
