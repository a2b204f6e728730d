package yo.lib.ui.weather;

/**
 * The weather icons by number. The drawables weather_icons_NN and weather_icons_large_NN show
 * them, NN being the number padded to two digits.
 */
public class WeatherIcon {
    /** A sky that no icon shows. */
    public static final int UNSUPPORTED = -2;
    public static final int CLEAR_DAY = 1;
    public static final int CLEAR_NIGHT = 2;
    public static final int PARTLY_CLOUDY_DAY = 3;
    public static final int PARTLY_CLOUDY_NIGHT = 4;
    public static final int MOSTLY_CLOUDY = 5;
    public static final int OVERCAST = 6;
    public static final int RAIN = 7;
    public static final int SNOW = 8;
}
