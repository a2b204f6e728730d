/*
 * Sets up a still spring oriental scene with a thunderstorm for video capture. It picks the
 * landscape, pins the debug clock to a scripted local noon, loads thunderstorm JSON as the current
 * weather and summer JSON as the forecast, renames and applies the location, and refreshes the
 * location manager. StillScript times its end.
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

public class OrientalScript extends StillScript {

    public OrientalScript(VideoCaptureController host, long lifeTimeMs) {
        super(host, lifeTimeMs);
    }

    @Override
    protected void doInit () {
        AppModel model = myHost.getApp().getModel();
        Location location = model.getLocation();

        MomentModel momentModel = model.getMomentModel();
        // The zone is read before the debug clock changes, and only the forecast shift uses it.
        float timeZone = momentModel.moment.getTimeZone();

        selectLandscapeAndSeason("com.yowindow.oriental", SeasonMap.SEASON_SPRING);

        // Noon local becomes GMT on the next line: offset 8 gives 4, and offset 5.5 gives 6.5,
        // which is truncated to 6.
        Date time = TimeUtil.clone(new Date(116, 4, 5, 12, 0, 0));
        // adjust to GMT
        time.setHours((int)(time.getHours() - location.getInfo().getTimeZone()));

        TimeUtil.setDebugGmt(time);
        momentModel.moment.goLive();

        // dom is taken after setDebugGmt and goLive, so the thunderstorm start follows the scripted time.
        Date dom = TimeUtil.createGmt();
        JSONObject current = myHost.loadWeatherJson("currentThunderstorm");
        DebugWeatherUtil.adjustCurrentDomStartTime(current, dom);
        location.weather.current.metar.setDebugJson(current);

        JSONObject forecast = myHost.loadWeatherJson("forecastSummer");
        DebugWeatherUtil.adjustForecastDomStartTime(forecast, timeZone);

        location.weather.forecast.setDebugJson(forecast);

        location.getInfo().setName(myHost.localeInfo.getLocationName(4));

        // The location is fully flagged as changed so that apply takes in the new name and weather
        // together.
        location.requestDelta().all = true;
        location.apply();

        LocationManager locationManager = Host.geti().getModel().getLocationManager();
        locationManager.invalidate();
        locationManager.apply();
    }
}
