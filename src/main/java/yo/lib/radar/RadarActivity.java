package yo.lib.radar;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import rs.lib.locale.RsLocale;

/**
 * The radar screen. No map service exists, so it shows the coordinates it was given
 * (extras "extra_lat" and "extra_long").
 */
public class RadarActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(RsLocale.get("Radar"));
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        if (getIntent().hasExtra("extra_lat") && getIntent().hasExtra("extra_long")) {
            text.setText(getIntent().getDoubleExtra("extra_lat", 0) + ", " + getIntent().getDoubleExtra("extra_long", 0));
        } else {
            text.setText(RsLocale.get("Location unknown"));
        }
        setContentView(text);
    }
}
