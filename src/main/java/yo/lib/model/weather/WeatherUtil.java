package yo.lib.model.weather;

import rs.lib.locale.RsLocale;
import rs.lib.unit.UnitManager;
import yo.lib.model.weather.model.Weather;

/**
 * Formats weather values for the user.
 */
public class WeatherUtil {
    private static final String[] DIRECTIONS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
    private static final String[] DIRECTION_NAMES = {"North", "Northeast", "East", "Southeast", "South", "Southwest", "West", "Northwest"};

    /**
     * The temperature in the user's unit, as "12 °C", or "12°" without the unit; "?" when there
     * is none or it is expired.
     */
    public static String formatTemperature(Weather weather, boolean withUnit, boolean withDegree) {
        float t = weather.temperature.getValue();
        if (!weather.have || Float.isNaN(t) || weather.isExpired()) return "?";
        String s = UnitManager.geti().formatAspect("temperature", t, withUnit);
        return !withUnit && withDegree ? s + "°" : s;
    }

    /**
     * The compass point of a direction in degrees: "NW", or "Northwest" when not short. The
     * wind's direction is where it blows from; toward gives where it blows to.
     */
    public static String formatWindDirection(float degrees, boolean isShort, boolean toward) {
        if (toward) degrees += 180;
        int i = Math.round((((degrees % 360) + 360) % 360) / 45f) % 8;
        return RsLocale.get(isShort ? DIRECTIONS[i] : DIRECTION_NAMES[i]);
    }
}
