package rs.lib.thread;

import android.os.Handler;

import java.util.ArrayList;

/**
 * Holds runnables until the next apply(). A deferrer made with a Handler posts that
 * apply() itself; otherwise the owner applies it, for example on each frame.
 */
public class Deferrer {
    private final Handler myHandler;
    private ArrayList<Runnable> myQueue = new ArrayList<>();

    private final Runnable onApply = new Runnable() {
        @Override
        public void run() {
            apply();
        }
    };

    public Deferrer() {
        this(null);
    }

    public Deferrer(Handler handler) {
        myHandler = handler;
    }

    public void invokeLater(Runnable runnable) {
        synchronized (this) {
            myQueue.add(runnable);
            if (myQueue.size() != 1 || myHandler == null) {
                return;
            }
        }
        myHandler.post(onApply);
    }

    /** Runs the runnables queued so far; those queued meanwhile wait for the next apply(). */
    public void apply() {
        ArrayList<Runnable> queue;
        synchronized (this) {
            if (myQueue.isEmpty()) {
                return;
            }
            queue = myQueue;
            myQueue = new ArrayList<>();
        }
        for (Runnable runnable : queue) {
            runnable.run();
        }
    }
}
