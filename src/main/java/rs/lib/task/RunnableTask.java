package rs.lib.task;

/**
 * A task that runs a Runnable when started, then ends.
 */
public class RunnableTask extends Task {
    private final Runnable myRunnable;

    public RunnableTask(Runnable runnable) {
        myRunnable = runnable;
    }

    @Override
    protected void doStart() {
        myRunnable.run();
        done();
    }
}
