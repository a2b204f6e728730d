/*
 * Runs work on the Looper thread of its Handler: events are posted straight to it, and the
 * deferrer, made with the same Handler, posts its own apply() there.
 */
package rs.lib.thread;

import android.os.Handler;

/**
 * The controller of a thread with a Looper, such as the main thread.
 */
public class LooperThreadController implements IThreadController {
    private final Handler myHandler;
    private final Deferrer myDeferrer;

    public LooperThreadController(Handler handler) {
        myHandler = handler;
        myDeferrer = new Deferrer(handler);
    }

    @Override
    public void queueEvent(Runnable runnable) {
        myHandler.post(runnable);
    }

    @Override
    public Thread getThread() {
        return myHandler.getLooper().getThread();
    }

    @Override
    public boolean isDisposing() {
        // Such a thread is never reported as disposing.
        return false;
    }

    @Override
    public Deferrer getDeferrer() {
        return myDeferrer;
    }
}
