package yo.lib.ui.weather;

import yo.lib.model.weather.model.Weather;

/**
 * Picks the WeatherIcon that shows a weather.
 */
public class WeatherIconPicker {
    /**
     * The icon of the weather by day or by night: -1 when there is no weather or it is expired,
     * WeatherIcon.UNSUPPORTED when the sky is unknown.
     */
    public int pickForDayTime(Weather weather, boolean isNight) {
        if (!weather.have || weather.isExpired()) return -1;
        String mode = weather.sky.precipitation.mode;
        if ("rain".equals(mode)) return WeatherIcon.RAIN;
        if ("snow".equals(mode)) return WeatherIcon.SNOW;
        String clouds = weather.sky.clouds.getValue();
        if ("clear".equals(clouds)) return isNight ? WeatherIcon.CLEAR_NIGHT : WeatherIcon.CLEAR_DAY;
        if ("fair".equals(clouds) || "partlyCloudy".equals(clouds)) {
            return isNight ? WeatherIcon.PARTLY_CLOUDY_NIGHT : WeatherIcon.PARTLY_CLOUDY_DAY;
        }
        if ("mostlyCloudy".equals(clouds)) return WeatherIcon.MOSTLY_CLOUDY;
        if ("overcast".equals(clouds)) return WeatherIcon.OVERCAST;
        return WeatherIcon.UNSUPPORTED;
    }
}
