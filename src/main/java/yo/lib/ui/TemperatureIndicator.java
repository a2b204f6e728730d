package yo.lib.ui;

import rs.lib.controls.RsButton;
import rs.lib.event.Signal;
import rs.lib.font.FontStyle;

import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.Weather;

/**
 * The temperature in large digits. It is expandable, that is worth tapping to open the
 * inspector, while there is weather to show.
 */
public class TemperatureIndicator extends RsButton {
    public Signal onExpandableChange = new Signal();
    private boolean myIsExpandable;

    public TemperatureIndicator() {
        name = "temperature-indicator";
        fontStyle = new FontStyle("temperature", 36);
        init();
        setColorSchemeId("color");
        setText("?");
    }

    /** Shows the temperature of the weather. */
    public void update(Weather weather) {
        setText(WeatherUtil.formatTemperature(weather, false, true));
        boolean expandable = weather.have;
        if (myIsExpandable == expandable) return;
        myIsExpandable = expandable;
        onExpandableChange.dispatch(null);
    }

    public boolean isExpandable() {
        return myIsExpandable;
    }

    /** Lays the indicator out now, so its size is current. */
    public void validate() {
        apply();
    }
}
