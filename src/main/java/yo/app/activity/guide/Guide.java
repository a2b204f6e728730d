/*
 * Public start, finish, pause, resume and dispose call matching protected hooks that do nothing by
 * default. finish() runs at most once and never after dispose(), then reports to the controller,
 * which disposes this guide and starts the next.
 */
package yo.app.activity.guide;

import yo.app.App;
import yo.app.activity.MobileFragment;

/**
 * A step that leads the user to a feature. The GuideController starts it, passes on pause and
 * resume, and disposes it once it finishes.
 */
public abstract class Guide {
    private GuideController myController;
    private boolean myIsFinished;
    private boolean myIsDisposed;

    public Guide(GuideController c) {
        myController = c;
    }

    public void start() {
        doStart();
    }

    public void finish() {
        if (myIsFinished || myIsDisposed) return;
        myIsFinished = true;
        doFinish();
        myController.onGuideFinish(this);
    }

    public void pause() {
        doPause();
    }

    public void resume() {
        doResume();
    }

    public void dispose() {
        myIsDisposed = true;
        doDispose();
    }

    /**
     * True once disposed or when the fragment is being destroyed, so delayed guide work can stop.
     */
    public boolean isDestroyRequested() {
        return myIsDisposed || getMobileFragment().isDestroyRequested();
    }

    public MobileFragment getMobileFragment() {
        return myController.getFragment();
    }

    public App getApp() {
        return getMobileFragment().getApp();
    }

    protected void doStart() {
    }

    protected void doFinish() {
    }

    protected void doPause() {
    }

    protected void doResume() {
    }

    protected void doDispose() {
    }
}
