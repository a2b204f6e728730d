package rs.lib.thread;

import rs.lib.RsSystemContext;

/**
 * A runnable that runs once at a later time however often it is invalidated. invalidate()
 * schedules it with the deferrer of the thread given to it, or else of the current thread (of the
 * main thread if the current one has no controller); apply() runs it at once if pending.
 */
public class DeferredAction {
    private final Runnable myRunnable;
    private final String myName;
    private final IThreadController myController;
    private boolean myIsPending;

    private final Runnable onLater = new Runnable() {
        @Override
        public void run() {
            apply();
        }
    };

    public DeferredAction(Runnable runnable, String name) {
        this(runnable, name, null);
    }

    /** The action runs on the given controller's thread, wherever it is invalidated. */
    public DeferredAction(Runnable runnable, String name, IThreadController controller) {
        myRunnable = runnable;
        myName = name;
        myController = controller;
    }

    public void invalidate() {
        synchronized (this) {
            if (myIsPending) {
                return;
            }
            myIsPending = true;
        }
        IThreadController controller = myController != null ? myController : RsThreadManager.getCurrentThreadController();
        if (controller == null) {
            controller = RsSystemContext.geti().mainThreadController;
        }
        controller.getDeferrer().invokeLater(onLater);
    }

    public void apply() {
        synchronized (this) {
            if (!myIsPending) {
                return;
            }
            myIsPending = false;
        }
        myRunnable.run();
    }

    @Override
    public String toString() {
        return myName;
    }
}
