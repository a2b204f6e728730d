/*
 * Parses the forecast's intervals into three parallel lists, where index i of each holds the
 * start, end and weather of one interval, and answers lookups by GMT time from them. The base
 * class calls readJson whenever the JSON in effect changes, so the lists are rebuilt from scratch
 * each time, while findWeather only reads them.
 */
package yo.lib.model.location.weather;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.lib.json.JsonUtil;
import rs.lib.time.TimeUtil;
import yo.lib.model.weather.model.Weather;

/**
 * The forecast of a location: the weather for a row of time intervals.
 */
public class ForecastWeather extends CachedWeather {
    private final ArrayList<Date> myStarts = new ArrayList<>();
    private final ArrayList<Date> myEnds = new ArrayList<>();
    private final ArrayList<Weather> myWeathers = new ArrayList<>();

    public ForecastWeather() {
        super("forecast");
    }

    protected void readJson(JSONObject json, Date expireTime) {
        // Clearing first means a null JSON, or one without "intervals", leaves no intervals, so
        // findWeather then returns null.
        myStarts.clear();
        myEnds.clear();
        myWeathers.clear();
        JSONArray intervals = json == null ? null : json.optJSONArray("intervals");
        int n = intervals == null ? 0 : intervals.length();
        for (int i = 0; i < n; i++) {
            JSONObject interval = intervals.optJSONObject(i);
            Weather w = new Weather();
            w.readJson(interval);
            w.expireTime = expireTime;
            myStarts.add(TimeUtil.parseIsoDateAndTime(JsonUtil.getAttribute(interval, "start")));
            myEnds.add(TimeUtil.parseIsoDateAndTime(JsonUtil.getAttribute(interval, "end")));
            myWeathers.add(w);
        }
    }

    /** The weather of the interval that holds the GMT time, or null. */
    public Weather findWeather(Date gmt) {
        for (int i = 0; i < myWeathers.size(); i++) {
            // Start is inclusive and end exclusive: with intervals 12:00–15:00 and 15:00–18:00, a
            // time of 15:00 falls in the second; if intervals overlap, the first match wins.
            if (!gmt.before(myStarts.get(i)) && gmt.before(myEnds.get(i))) return myWeathers.get(i);
        }
        return null;
    }
}
