// Stand-in for the support library's ActionBar, under the name the code calls; hands on to android.app.ActionBar.
package android.support.v7.a;

import android.app.ActionBar;

/** Wraps the framework action bar. */
public class a_2 {
    private final ActionBar myBar;

    a_2(ActionBar bar) {
        myBar = bar;
    }

    public void b() {
        myBar.hide();
    }

    public void a(boolean showHomeAsUp) {
        myBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void a(int indicator) {
        myBar.setHomeAsUpIndicator(indicator);
    }

    public void a(CharSequence title) {
        myBar.setTitle(title);
    }
}
