/*
 * Sets up a still winter airport scene for video capture. It picks the landscape and season, pins
 * the debug clock to a scripted local evening hour, and loads frost weather JSON as the current
 * conditions and the forecast. It then names and applies the location and refreshes the location
 * manager; StillScript decides when the scene ends.
 */
package yo.app.videoCapture;

import java.util.Date;

import org.json.JSONObject;

import rs.lib.time.TimeUtil;

import yo.app.model.AppModel;
import yo.host.Host;
import yo.lib.debug.DebugWeatherUtil;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.climate.SeasonMap;
import yo.lib.model.location.moment.MomentModel;

public class AirportScript extends StillScript {

    public AirportScript(VideoCaptureController host, long lifeTimeMs) {
        super(host, lifeTimeMs);
    }

    @Override
    protected void doInit () {
        AppModel model = myHost.getApp().getModel();
        Location location = model.getLocation();
        MomentModel momentModel = model.getMomentModel();

        float timeZone = momentModel.moment.getTimeZone();

        selectLandscapeAndSeason("com.yowindow.airport", SeasonMap.SEASON_WINTER);

        // This hour is local. Subtracting the location's zone offset turns it into GMT, and the
        // cast truncates after the subtraction: 18 with offset 5.5 gives 12.5, which becomes 12.
        Date time = TimeUtil.clone(new Date(114, 1, 3, 18, 0, 0));

        // adjust to GMT
        time.setHours((int)(time.getHours() - location.getInfo().getTimeZone()));

        TimeUtil.setDebugGmt(time);
        momentModel.moment.goLive();
        // Read after setDebugGmt and goLive, so dom is the scripted moment that the current
        // observation's start is moved to.
        Date dom = TimeUtil.createGmt();
        JSONObject current = myHost.loadWeatherJson("currentFrost");
        DebugWeatherUtil.adjustCurrentDomStartTime(current, dom);
        location.weather.current.metar.setDebugJson(current);

        JSONObject forecast = myHost.loadWeatherJson("forecastFrost");
        DebugWeatherUtil.adjustForecastDomStartTime(forecast, timeZone);

        location.weather.forecast.setDebugJson(forecast);

        location.getInfo().setName(myHost.localeInfo.getLocationName(2));
        // Marking the whole delta before apply makes apply treat every part of the location as
        // changed.
        location.requestDelta().all = true;
        location.apply();

        LocationManager locationManager = Host.geti().getModel().getLocationManager();
        locationManager.invalidate();
        locationManager.apply();
    }
}
