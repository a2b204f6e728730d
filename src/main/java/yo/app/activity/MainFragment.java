/*
 * Base for the fragment that MainActivity docks. It declares the four callbacks the activity
 * forwards, and exposes the destroy-requested and paused flags and the root view that subclasses
 * keep up to date.
 */
package yo.app.activity;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;

public abstract class MainFragment extends Fragment {
    protected boolean myIsDestroyRequested = false;
    /**
     * Starts true, matching MainActivity's own flag before the first resume.
     */
    protected boolean myIsPaused = true;
    protected View myView;

    public abstract boolean onBackPressed();

    public abstract void onNewIntent(Intent intent);

    public abstract void onPostResume();

    public abstract void onWindowFocusChanged(boolean hasFocus);

    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    public boolean isDestroyRequested() {
        return this.myIsDestroyRequested;
    }

    public boolean isPaused() {
        return this.myIsPaused;
    }

    public View getMyView() {
        return this.myView;
    }
}
