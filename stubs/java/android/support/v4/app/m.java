// Stand-in for the support library's FragmentActivity, under the name the code calls; hands on to android.app.Activity.
package android.support.v4.app;

import android.app.Activity;

/** An activity whose support fragment manager wraps the framework one. */
public class m extends Activity {
    private q myFragmentManager;

    public q getSupportFragmentManager() {
        if (myFragmentManager == null) myFragmentManager = new q(getFragmentManager());
        return myFragmentManager;
    }
}
