/*
 * Builds a vertical form in code of three labelled single-line fields, filled from OptionsWeather
 * in onCreate and written back in onPause; LABELS, the ids array and myFields share one index
 * order: 0 current, 1 forecast, 2 USA forecast.
 */
package yo.host.ui.options;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import rs.lib.locale.RsLocale;

import yo.host.model.options.Options;
import yo.host.model.options.OptionsWeather;

/**
 * A debug screen that edits the weather provider ids asked of the server. An empty field leaves
 * the choice to the server. The ids are saved in onPause.
 */
public class WeatherSettingsActivity extends YoPreferenceActivity {
    private static final String[] LABELS = {"Current weather provider", "Forecast provider", "USA forecast provider"};

    /**
     * Indexed like LABELS; filled in onCreate and read through getId in onPause.
     */
    private final EditText[] myFields = new EditText[LABELS.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(RsLocale.get("Weather"));

        String[] ids = {OptionsWeather.getCurrentProviderId(), OptionsWeather.getForecastProviderId(),
                OptionsWeather.getUsaForecastProviderId()};
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        for (int i = 0; i < LABELS.length; i++) {
            TextView label = new TextView(this);
            label.setText(RsLocale.get(LABELS[i]));
            layout.addView(label);
            myFields[i] = new EditText(this);
            myFields[i].setSingleLine();
            myFields[i].setText(ids[i]);
            layout.addView(myFields[i]);
        }
        setContentView(layout);
    }

    @Override
    protected void onPause() {
        super.onPause();
        OptionsWeather.setCurrentProviderId(getId(0));
        OptionsWeather.setForecastProviderId(getId(1));
        OptionsWeather.setUsaForecastProviderId(getId(2));
        // One apply() after the three setters applies them together, on every pause, whether or
        // not a field changed.
        Options.geti().apply();
    }

    /**
     * Trims the text, so a field of only spaces also gives null; for example " abc " gives "abc".
     */
    private String getId(int i) {
        String id = myFields[i].getText().toString().trim();
        return id.isEmpty() ? null : id;
    }
}
