// Stand-in for the support library's ActionBar; hands on to android.app.ActionBar.
package android.support.v7.app;

/** Wraps the framework action bar. */
public class ActionBar {
    private final android.app.ActionBar myBar;

    ActionBar(android.app.ActionBar bar) {
        myBar = bar;
    }

    public void hide() {
        myBar.hide();
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        myBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setHomeAsUpIndicator(int indicator) {
        myBar.setHomeAsUpIndicator(indicator);
    }

    public void setTitle(CharSequence title) {
        myBar.setTitle(title);
    }
}
