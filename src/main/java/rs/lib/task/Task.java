package rs.lib.task;

import rs.lib.event.Signal;

/**
 * A piece of asynchronous work. start() calls doStart(); the work ends with done(),
 * errorFinish() or cancel(), which call doFinish(), then onFinishCallback, then
 * onFinishSignal. A task finishes on the thread that ends it, and only once.
 */
public class Task {
    public Signal onFinishSignal = new Signal();
    public OnFinishListener onFinishCallback;

    protected Exception myError;
    protected boolean myIsCancelled;
    protected boolean myIsDisposed;
    protected String myName;

    private boolean myIsStarted;
    private boolean myIsFinished;

    public void start() {
        synchronized (this) {
            if (myIsStarted || myIsFinished) {
                return;
            }
            myIsStarted = true;
        }
        doStart();
    }

    protected void doStart() {
    }

    public void done() {
        finish();
    }

    public void finish() {
        synchronized (this) {
            if (myIsFinished) {
                return;
            }
            myIsFinished = true;
        }
        TaskEvent e = new TaskEvent("finish", this);
        doFinish(e);
        OnFinishListener callback = onFinishCallback;
        if (callback != null) {
            callback.onFinish(e);
        }
        onFinishSignal.dispatch(e);
    }

    protected void doFinish(TaskEvent e) {
    }

    public void errorFinish(Exception e) {
        if (myIsFinished) {
            return;
        }
        myError = e;
        finish();
    }

    public void cancel() {
        if (myIsFinished) {
            return;
        }
        myIsCancelled = true;
        doCancel();
        finish();
    }

    protected void doCancel() {
    }

    public void dispose() {
        myIsDisposed = true;
        onFinishCallback = null;
    }

    public boolean isRunning() {
        return myIsStarted && !myIsFinished;
    }

    public boolean isFinished() {
        return myIsFinished;
    }

    public boolean isCancelled() {
        return myIsCancelled;
    }

    /** Finished, not cancelled and without error. */
    public boolean isSuccess() {
        return myIsFinished && !myIsCancelled && myError == null;
    }

    public Exception getError() {
        return myError;
    }

    public void setName(String name) {
        myName = name;
    }

    public String getName() {
        return myName;
    }

    /** Called when a task finishes. */
    public interface OnFinishListener {
        void onFinish(TaskEvent event);
    }
}
