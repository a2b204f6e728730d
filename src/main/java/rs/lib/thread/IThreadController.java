package rs.lib.thread;

/**
 * Runs work on one thread.
 */
public interface IThreadController {
    /** Runs the runnable later on the thread of this controller. */
    void queueEvent(Runnable runnable);

    Thread getThread();

    boolean isDisposing();

    Deferrer getDeferrer();
}
