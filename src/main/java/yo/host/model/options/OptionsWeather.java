package yo.host.model.options;

import org.json.JSONObject;

import rs.lib.json.JsonUtil;

/**
 * The weather providers asked of the server, under the "weather" node of Options. Null leaves the
 * choice to the server. Setters call Options.invalidate().
 */
public class OptionsWeather {
    public static String getCurrentProviderId() {
        return get("currentProviderId");
    }

    public static void setCurrentProviderId(String v) {
        set("currentProviderId", v);
    }

    public static String getForecastProviderId() {
        return get("forecastProviderId");
    }

    public static void setForecastProviderId(String v) {
        set("forecastProviderId", v);
    }

    /** The forecast provider for locations in the USA. */
    public static String getUsaForecastProviderId() {
        return get("usaForecastProviderId");
    }

    public static void setUsaForecastProviderId(String v) {
        set("usaForecastProviderId", v);
    }

    private static String get(String key) {
        return JsonUtil.getAttribute(getNode(false), key, null);
    }

    private static void set(String key, String v) {
        JsonUtil.setAttribute(getNode(true), key, v);
        Options.geti().invalidate();
    }

    private static JSONObject getNode(boolean createIfNull) {
        return JsonUtil.getJson(Options.geti().getJson(), "weather", createIfNull);
    }
}
