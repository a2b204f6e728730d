package yo.lib.model.location.moment;

import static org.junit.Assert.*;

import java.util.Date;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;

import rs.lib.RsSystemContext;
import rs.lib.json.JsonUtil;
import yo.lib.debug.DebugWeatherUtil;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.lib.model.weather.model.Weather;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MomentModelTest {
    private LocationManager myLocationManager;

    @After
    public void tearDown() {
        myLocationManager.dispose();
    }

    @Test
    public void debugWeatherAndLimitedDaysApply() throws Exception {
        RsSystemContext.geti().setContext(RuntimeEnvironment.getApplication());
        LocationInfoCollection.geti().add(new LocationInfo(new JSONObject(
                "{id: '1850147', name: 'Tokyo', latitude: 35.7, longitude: 139.7, timeZoneId: 'Asia/Tokyo'}")));
        myLocationManager = new LocationManager();
        Location location = new Location(myLocationManager);
        MomentModel model = new MomentModel(location);
        location.setLocationId("1850147");
        assertEquals(9f, model.moment.getTimeZone(), 0);
        JSONObject forecast = JsonUtil.loadFromAssets("weather/forecastWinter.js");
        DebugWeatherUtil.adjustForecastDomStartTime(forecast, 9);
        location.weather.forecast.setDebugJson(forecast);

        Date now = model.moment.createLocalTime();
        model.moment.setLocalTime(new Date(now.getYear(), now.getMonth(), now.getDate() + 1, 13, 0));
        model.moment.apply();
        assertEquals(-5, model.weather.temperature.value, 0);
        model.weatherController.setLimitedDaysCount(1);
        model.apply();
        assertFalse(model.weather.have);
        model.weatherController.setLimitedDaysCount(2);
        model.apply();
        assertTrue(model.weather.have);

        Weather debug = new Weather();
        debug.sky.clouds.setValue("overcast");
        debug.sky.precipitation.mode = "rain";
        model.weatherController.setDebugWeather(debug);
        model.weatherController.apply();
        assertSame(debug, model.weather);
        assertTrue(model.weather.have && model.weather.sky.isOvercast());
        model.weatherController.setDebugWeather(null);
        model.weatherController.apply();
        assertEquals(-5, model.weather.temperature.value, 0);
    }
}
