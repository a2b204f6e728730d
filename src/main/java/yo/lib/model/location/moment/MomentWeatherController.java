package yo.lib.model.location.moment;

import android.text.format.DateUtils;

import java.util.Date;

import rs.lib.time.TimeUtil;
import yo.lib.model.location.weather.CurrentWeather;
import yo.lib.model.weather.model.Weather;

/**
 * Picks the MomentModel's weather: a debug weather when one is set; else, live or within an hour
 * of the observation, the current weather; else the forecast for the moment. With a limited count
 * of days, moments from the end of the last of these days (today being the first) get no weather.
 */
public class MomentWeatherController {
    private final MomentModel myModel;
    private Weather myDebugWeather;
    private int myLimitedDaysCount = -1;
    private boolean myIsInvalid = true;

    MomentWeatherController(MomentModel model) {
        myModel = model;
    }

    public Weather getDebugWeather() {
        return myDebugWeather;
    }

    /** Shown in place of the real weather; null ends it. Call apply() or invalidate() then. */
    public void setDebugWeather(Weather weather) {
        myDebugWeather = weather;
        invalidate();
    }

    /** -1 for no limit. */
    public void setLimitedDaysCount(int count) {
        myLimitedDaysCount = count;
        invalidate();
    }

    /** Picks the weather again at the next apply, which runs soon by itself. */
    public void invalidate() {
        myIsInvalid = true;
        myModel.invalidate();
    }

    public void apply() {
        myModel.apply();
    }

    void update() {
        if (!myIsInvalid) return;
        myIsInvalid = false;
        myModel.weather = findWeather();
        myModel.requestDelta().weather = true;
    }

    private Weather findWeather() {
        if (myDebugWeather != null) {
            myDebugWeather.have = true;
            return myDebugWeather;
        }
        Date gmt = myModel.getGmt();
        if (myLimitedDaysCount > 0) {
            float zone = myModel.moment.getTimeZone();
            Date today = new Date(TimeUtil.createGmt().getTime() + (long) (zone * DateUtils.HOUR_IN_MILLIS));
            Date end = new Date(today.getYear(), today.getMonth(), today.getDate() + myLimitedDaysCount);
            if (!myModel.moment.createLocalTime().before(end)) return new Weather();
        }
        CurrentWeather current = myModel.location.weather.current;
        boolean near = current.time != null && Math.abs(gmt.getTime() - current.time.getTime()) < DateUtils.HOUR_IN_MILLIS;
        if (current.weather.have && (myModel.moment.isLive() || near)) return current.weather;
        Weather w = myModel.location.weather.forecast.findWeather(gmt);
        return w != null ? w : new Weather();
    }
}
