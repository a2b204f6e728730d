package yo.host.ui.options;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/** Base of the settings screens: an activity whose action bar's up button closes it. */
public class YoPreferenceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onNavigateUp() {
        // The caller stays below, so going up is going back; its result reaches the caller.
        finish();
        return true;
    }
}
