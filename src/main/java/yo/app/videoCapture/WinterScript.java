/*
 * Scripted winter capture. doInit pins the debug clock to a fixed local time and selects the
 * valley landscape with the winter season. It also installs bundled winter weather and a localized
 * location name. doTick then runs a three-step state machine: a half-second pause scaled by
 * D.slowFactor, then a time advance on every tick until the local hour reaches 19, then a
 * five-second hold, also scaled, before finish().
 */
package yo.app.videoCapture;

import java.util.Date;

import org.json.JSONObject;

import rs.lib.D;
import rs.lib.event.Event;
import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;

import yo.app.model.AppModel;
import yo.host.Host;
import yo.lib.debug.DebugWeatherUtil;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.climate.SeasonMap;
import yo.lib.model.location.moment.MomentModel;

public class WinterScript extends VideoCaptureScript {
	private static final int START = 0;
	private static final int TIME_SCROLL = 1; 
	private static final int FINISH = 2;
	
	/**
	 * One of START, TIME_SCROLL or FINISH; myStepStartMs marks when the current timed wait began.
	 */
	private int myStep = START;
	private long myStepStartMs;


	public WinterScript(VideoCaptureController host) {
		super(host);
	}

	@Override
	protected void doInit() {
		AppModel model = myHost.getApp().getModel();
		Location location = model.getLocation();
		MomentModel momentModel = model.getMomentModel();
		float timeZone = momentModel.moment.getTimeZone();
		
		Date date = TimeUtil.clone(new Date(114, 0,5 , 14, 12, 0));
		// Turns the local time into GMT by subtracting the location's zone; the cast truncates, so
		// hour 14 in zone 5.5 becomes hour 8.
		date.setHours((int)(date.getHours() - location.getInfo().getTimeZone()));
		TimeUtil.setDebugGmt(date);
		Date gmtNow = TimeUtil.createGmt();
		momentModel.moment.goLive();
		
		// If no landscape task is returned, the season step completes here, before the weather
		// below is installed.
		selectLandscapeAndSeason("com.yowindow.valley", SeasonMap.SEASON_WINTER);
		JSONObject current = myHost.loadWeatherJson("currentWinter");
		DebugWeatherUtil.adjustCurrentDomStartTime(current, gmtNow);
		location.weather.current.metar.setDebugJson(current);
		
		JSONObject forecast = myHost.loadWeatherJson("forecastWinter");
		DebugWeatherUtil.adjustForecastDomStartTime(forecast, timeZone);
		location.weather.forecast.setDebugJson(forecast);
		location.getInfo().setName(myHost.localeInfo.getLocationName(6));
		location.requestDelta().all = true;
		location.apply();
		LocationManager locationManager = Host.geti().getModel().getLocationManager();
		locationManager.invalidate();
		locationManager.apply();
		myStep = START;
		myStepStartMs = System.currentTimeMillis();
	}

	@Override
	protected void doTick(Event event) {
		super.doTick(event);
		MomentModel momentModel = myHost.getApp().getModel().getMomentModel();
		Moment moment = momentModel.moment;
		
		if (myStep == START) {
			if (System.currentTimeMillis() - myStepStartMs < 500 * D.slowFactor) {
				return;
			}
			myStep = TIME_SCROLL;
		}
		if (myStep == TIME_SCROLL) {
			float minuteStep = 3;
			// Simulated minutes per tick are delay ms × 3 / 1000 × 60 / slowFactor. For example, a
			// 40 ms delay with slowFactor 1 gives 7.2, truncated to 7.
			long minutesPerTick = (long)(myTimer.getDelay() * minuteStep / 1000 * 60 / D.slowFactor);
			Date localTime = moment.createLocalTime();
			localTime.setSeconds((int)(localTime.getSeconds() + minutesPerTick * 60));
			moment.setLocalTime(localTime);
			moment.apply();
			momentModel.invalidateAll();
			momentModel.apply();
			if (localTime.getHours() >= 19) {
				myStep = FINISH;
				myStepStartMs = System.currentTimeMillis();
			}
		}
		else if (myStep == FINISH) {
			if (System.currentTimeMillis() - myStepStartMs < 5000 * D.slowFactor) {
				return;
			}
			finish();
		}
	}
}
