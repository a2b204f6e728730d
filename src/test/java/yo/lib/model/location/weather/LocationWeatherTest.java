/*
 * Loads current weather and forecast for one location id against StandInServer. It then checks
 * that a second LocationWeather for that id reads both from the cache. Finally, moving the debug
 * GMT clock two hours ahead must expire the current weather and bring a reload within a minute of
 * looper time. tearDown clears the debug clock so later tests see real time.
 */
package yo.lib.model.location.weather;

import android.text.format.DateUtils;

import static org.junit.Assert.*;

import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import android.app.Application;

import rs.lib.RsSystemContext;
import rs.lib.time.TimeUtil;
import yo.lib.model.server.YoServer;
import yo.lib.model.weather.WeatherManager;
import yo.stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationWeatherTest {
    @After
    public void tearDown() {
        TimeUtil.setDebugGmt(null);
    }

    private static void idleUntilLoaded(CachedWeather w) throws Exception {
        // Waits at most 500 rounds and asserts nothing; the callers check the results.
        for (int i = 0; i < 500 && w.isLoading(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void loadsCachesExpiresAndUpdates() throws Exception {
        RsSystemContext.geti().setContext(RuntimeEnvironment.getApplication());
        YoServer.geti().setServerUrl(StandInServer.start());
        LocationWeather weather = new LocationWeather();
        weather.setLocationId("524901");
        weather.current.setAutoUpdate(true);
        weather.forecast.setAutoUpdate(true);
        idleUntilLoaded(weather.current.metar);
        idleUntilLoaded(weather.forecast);
        assertTrue(weather.current.weather.have);
        assertFalse(weather.current.weather.isExpired());
        assertNotNull(weather.current.weather.sky.clouds.getValue());
        // The forecast must cover the moment one day ahead.
        assertNotNull(weather.forecast.findWeather(new Date(TimeUtil.createGmt().getTime() + DateUtils.DAY_IN_MILLIS)));

        LocationWeather cached = new LocationWeather();
        cached.setLocationId("524901");
        // Not loading right after setLocationId, together with the same temperature below, shows
        // that the cache answered.
        assertFalse(cached.current.metar.isLoading());
        assertEquals(weather.current.weather.temperature.value, cached.current.weather.temperature.value);
        assertNotNull(WeatherManager.geti().getCache().get("forecast", "524901"));

        Date later = new Date(TimeUtil.createGmt().getTime() + 2 * DateUtils.HOUR_IN_MILLIS);
        TimeUtil.setDebugGmt(later);
        assertTrue(weather.current.weather.isExpired());
        // Advancing the paused main looper by 61 s runs every task due in that span, and a reload
        // must have started by then.
        ShadowLooper.idleMainLooper(61, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(weather.current.metar.isLoading());
        idleUntilLoaded(weather.current.metar);
        assertFalse(weather.current.weather.isExpired());
        // The server observes on the hour.
        long lag = later.getTime() - weather.current.time.getTime();
        // The fresh observation lies within the hour before the shifted clock.
        assertTrue(lag >= 0 && lag < DateUtils.HOUR_IN_MILLIS);
    }
}
