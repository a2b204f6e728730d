package yo.lib.model.location.weather;

import java.util.Date;

import org.json.JSONObject;

import rs.lib.json.JsonUtil;
import rs.lib.time.TimeUtil;
import yo.lib.model.weather.model.Weather;

/**
 * The weather observed now at a location, kept up to date by metar.
 */
public class CurrentWeather {
    /** The observed weather, with the time it was observed. */
    public final Weather weather = new Weather();
    public Date time;

    public final CachedWeather metar = new CachedWeather("current") {
        protected void readJson(JSONObject json, Date expireTime) {
            JSONObject w = JsonUtil.getJson(json, "weather");
            weather.readJson(w);
            weather.expireTime = expireTime;
            time = TimeUtil.parseIsoDateAndTime(JsonUtil.getAttribute(w, "time"));
        }
    };

    public void setAutoUpdate(boolean enabled) {
        metar.setAutoUpdate(enabled);
    }

    public void reload(boolean force) {
        metar.reload(force);
    }
}
