package yo.lib.model.weather;

import android.text.format.DateUtils;

import rs.lib.D;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.util.Timer;
import yo.lib.model.location.weather.CachedWeather;

/**
 * Keeps a weather up to date while enabled: once a minute, and when asked, it loads the weather
 * again if it is missing or expired. After a failed load it waits the next of the retry
 * intervals (the last one repeats) before it tries again. D.NO_WEATHER_AUTO_UPDATE turns it off.
 */
public class WeatherUpdater {
    /** For the background notification, in ms. */
    public static final long[] LONG_CURRENT_RETRY_INTERVALS = {60000, 300000, 900000, 3600000};
    public static final long[] LONG_FORECAST_RETRY_INTERVALS = {300000, 1800000, 7200000};
    private static final long[] RETRY_INTERVALS = {15000, 60000, 300000};

    private final CachedWeather myWeather;
    private final Timer myTimer = new Timer(DateUtils.MINUTE_IN_MILLIS);
    private long[] myRetryIntervals = RETRY_INTERVALS;
    private boolean myIsEnabled;
    private int myErrorCount;
    private long myNextTryMs;

    private EventListener onTick = new EventListener() {
        public void onEvent(Event event) {
            check();
        }
    };

    public WeatherUpdater(CachedWeather weather) {
        myWeather = weather;
        myTimer.onTick.add(onTick);
    }

    public void setServerRetryIntervals(long[] intervals) {
        myRetryIntervals = intervals;
    }

    public void setEnabled(boolean enabled) {
        if (myIsEnabled == enabled) return;
        myIsEnabled = enabled;
        myTimer.setPlay(enabled);
        check();
    }

    /** Loads the weather if it is due. */
    public void check() {
        if (!myIsEnabled || D.NO_WEATHER_AUTO_UPDATE || myWeather.isLoading()) return;
        if (System.currentTimeMillis() < myNextTryMs || !myWeather.isExpired()) return;
        myWeather.load();
    }

    /** Told by the weather when a load ends. */
    public void onLoadFinish(boolean success) {
        if (success) {
            myErrorCount = 0;
            myNextTryMs = 0;
            return;
        }
        myNextTryMs = System.currentTimeMillis() + myRetryIntervals[Math.min(myErrorCount, myRetryIntervals.length - 1)];
        myErrorCount++;
    }

    public void dispose() {
        myTimer.stop();
        myTimer.onTick.remove(onTick);
    }
}
