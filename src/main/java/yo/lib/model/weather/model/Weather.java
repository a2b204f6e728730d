package yo.lib.model.weather.model;

import java.util.Date;

import org.json.JSONObject;

import rs.lib.json.JsonUtil;
import rs.lib.time.TimeUtil;

/**
 * The weather at one time: temperature in Celsius, sky and wind. It is read from the weather
 * JSON described in CachedWeather. A new Weather has no data: have is false.
 */
public class Weather {
    public boolean have;
    public WeatherValue<Float> temperature = new WeatherValue<>(Float.NaN);
    public Sky sky = new Sky();
    public Wind wind = new Wind();
    /** GMT time after which the data is out of date, or null for never. */
    public Date expireTime;

    /** True once the GMT now is past expireTime. */
    public boolean isExpired() {
        return expireTime != null && TimeUtil.createGmt().after(expireTime);
    }

    /** Reads the weather object of the JSON; null gives no data. */
    public void readJson(JSONObject json) {
        have = json != null;
        temperature.value = JsonUtil.getFloat(json, "temperature");
        JSONObject sky = JsonUtil.getJson(json, "sky");
        this.sky.clouds.value = JsonUtil.getAttribute(sky, "clouds");
        this.sky.description.value = JsonUtil.getAttribute(sky, "description");
        JSONObject p = JsonUtil.getJson(json, "sky/precipitation");
        this.sky.precipitation.mode = JsonUtil.getAttribute(p, "mode", "no");
        this.sky.precipitation.intensity = JsonUtil.getAttribute(p, "intensity");
        this.sky.precipitation.error = p == null ? "notProvided" : null;
        JSONObject w = JsonUtil.getJson(json, "wind");
        wind.speed.value = JsonUtil.getFloat(w, "speed");
        wind.gustsSpeed.value = JsonUtil.getFloat(w, "gusts");
        wind.direction.value = JsonUtil.getFloat(w, "direction");
        wind.direction.variable = "variable".equals(JsonUtil.getAttribute(w, "direction"));
    }

    /** The clouds and what they give. */
    public static class Sky {
        /** "clear", "fair", "partlyCloudy", "mostlyCloudy" or "overcast". */
        public WeatherValue<String> clouds = new WeatherValue<>(null);
        /** In English, as "Light rain". */
        public WeatherValue<String> description = new WeatherValue<>(null);
        public Precipitation precipitation = new Precipitation();

        public boolean isOvercast() {
            return "overcast".equals(clouds.value);
        }
    }
}
