// Stand-in for the support library's AppCompatActivity, under the name the code calls; hands on to android.app.Activity.
package android.support.v7.a;

import android.app.ActionBar;
import android.support.v4.app.m;
import android.support.v7.widget.Toolbar;

/** An activity whose support action bar is the framework one. */
public class f extends m {

    public boolean supportRequestWindowFeature(int featureId) {
        return requestWindowFeature(featureId);
    }

    /** The action bar, or null when the window has none. */
    public a_2 getSupportActionBar() {
        ActionBar bar = getActionBar();
        return bar == null ? null : new a_2(bar);
    }

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
