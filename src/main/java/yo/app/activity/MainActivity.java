/*
 * Hosts a single MainFragment in the dock container. On TV devices that is the TV fragment,
 * otherwise the mobile one, and a fragment restored by the system is reused instead. Back presses,
 * new intents, window focus and post-resume are forwarded to that fragment. Pause, resume and
 * configuration changes are published through Signals.
 */
package yo.app.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;

import rs.lib.D;
import rs.lib.DeviceProfile;
import rs.lib.event.Signal;

import yo.app.R;
import yo.tv.TvRootFragment;

public class MainActivity extends AppCompatActivity {
    /**
     * Starts true so that the first onResume dispatches onResumeSignal.
     */
    private boolean myIsPaused = true;
    private MainFragment myFragment;
    public Signal onConfigurationChanged = new Signal();
    public Signal onPauseSignal = new Signal();
    public Signal onResumeSignal = new Signal();

    protected void onCreate(Bundle savedInstanceState) {
        // The theme goes before the window is made, also when the fragment is restored.
        if (DeviceProfile.isTv) setTheme(R.style.YoTvTheme);
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR);
        getSupportActionBar().hide();
        setContentView(R.layout.main_activity);
        // After a restore, the fragment manager already holds the fragment, and reusing it avoids
        // creating a second instance.
        this.myFragment = (MainFragment) getFragmentManager().findFragmentById(R.id.dock);
        if (this.myFragment == null) {
            if (DeviceProfile.isTv) {
                this.myFragment = new TvRootFragment();
            } else {
                this.myFragment = new MobileFragment();
            }
        }
        // The replace also runs for a restored fragment, which puts the same instance back in the
        // dock.
        getFragmentManager().beginTransaction().replace(R.id.dock, this.myFragment).commit();
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.myFragment.onNewIntent(intent);
    }

    public void onPause() {
        D.p("MainActivity.onPause()");
        super.onPause();
        this.myIsPaused = true;
        this.onPauseSignal.dispatch(null);
    }

    protected void onResume() {
        super.onResume();
        // onResumeSignal fires only after a pause, so an onResume without an onPause before it
        // does not dispatch twice.
        if (this.myIsPaused) {
            this.myIsPaused = false;
            this.onResumeSignal.dispatch(null);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /** The device's menu key opens the main screen's overflow menu. */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only the mobile fragment has an overflow menu; on TV the key falls through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU && this.myFragment instanceof MobileFragment) {
            ((MobileFragment) this.myFragment).getOverflowMenuController().open();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Relies on onCreate having set myFragment, which happens on every path through it.
        this.myFragment.onWindowFocusChanged(hasFocus);
    }

    public void onPostResume() {
        super.onPostResume();
        this.myFragment.onPostResume();
    }

    public void onBackPressed() {
        // The fragment returns true when it handled the press; false lets the activity's default
        // back behaviour run.
        if (!this.myFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Listeners receive the new configuration wrapped in a ConfigurationChangeEvent.
        this.onConfigurationChanged.dispatch(new ConfigurationChangeEvent(newConfig));
    }

    public boolean isPaused() {
        return this.myIsPaused;
    }
}
