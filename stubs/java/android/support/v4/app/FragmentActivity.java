// Stand-in for the support library's FragmentActivity; hands on to android.app.Activity.
package android.support.v4.app;

import android.app.Activity;

/** An activity whose support fragment manager wraps the framework one. */
public class FragmentActivity extends Activity {
    private FragmentManager myFragmentManager;

    public FragmentManager getSupportFragmentManager() {
        if (myFragmentManager == null) myFragmentManager = new FragmentManager(getFragmentManager());
        return myFragmentManager;
    }
}
