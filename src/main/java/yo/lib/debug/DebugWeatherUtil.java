package yo.lib.debug;

import android.text.format.DateUtils;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.json.JsonUtil;
import rs.lib.time.TimeUtil;

/**
 * Moves the times of a canned weather JSON (see CachedWeather) to now, so it can be shown as
 * debug weather.
 */
public class DebugWeatherUtil {
    /** Shifts the times so the observation is at the given GMT time. */
    public static void adjustCurrentDomStartTime(JSONObject json, Date gmt) {
        Date time = TimeUtil.parseIsoDateAndTime(JsonUtil.getAttribute(JsonUtil.getJson(json, "weather"), "time"));
        shift(json, gmt.getTime() - time.getTime());
    }

    /** Shifts the times so the first interval starts at the beginning of today in the time zone. */
    public static void adjustForecastDomStartTime(JSONObject json, float timeZone) {
        long zoneMs = (long) (timeZone * DateUtils.HOUR_IN_MILLIS);
        Date local = new Date(TimeUtil.createGmt().getTime() + zoneMs);
        Date todayGmt = new Date(new Date(local.getYear(), local.getMonth(), local.getDate()).getTime() - zoneMs);
        JSONObject first = json.optJSONArray("intervals").optJSONObject(0);
        shift(json, todayGmt.getTime() - TimeUtil.parseIsoDateAndTime(first.optString("start")).getTime());
    }

    private static void shift(JSONObject json, long ms) {
        shift(json, "downloadTime", ms);
        shift(json, "expireTime", ms);
        shift(json.optJSONObject("weather"), "time", ms);
        JSONArray intervals = json.optJSONArray("intervals");
        for (int i = 0; intervals != null && i < intervals.length(); i++) {
            shift(intervals.optJSONObject(i), "start", ms);
            shift(intervals.optJSONObject(i), "end", ms);
        }
    }

    private static void shift(JSONObject json, String key, long ms) {
        Date time = json == null ? null : TimeUtil.parseIsoDateAndTime(json.optString(key, null));
        if (time == null) return;
        try {
            json.put(key, TimeUtil.formatIsoDateAndTime(new Date(time.getTime() + ms)));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
