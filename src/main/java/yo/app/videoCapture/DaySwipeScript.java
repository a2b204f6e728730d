/*
 * Scripted day sweep for video capture. doStart pins the debug clock to an early local hour in a
 * summer village, loads promo weather JSON and applies the location. Each tick then advances
 * renderFrame's state machine using the stage's last frame delta. The sequence forces rain, then
 * snow, then drops the forced weather, pauses, scrolls local time until hour 17, holds, and
 * finishes.
 */
package yo.app.videoCapture;

import java.util.Date;

import org.json.JSONObject;

import rs.lib.D;
import rs.lib.event.Event;
import rs.lib.thread.RsThreadManager;
import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;

import yo.app.App;
import yo.app.model.AppModel;
import yo.host.Host;
import yo.lib.debug.DebugWeatherUtil;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.climate.SeasonMap;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.location.moment.MomentWeatherController;
import yo.lib.model.weather.model.Weather;

public class DaySwipeScript extends VideoCaptureScript {

    /**
     * State codes for renderFrame. They run START, RAIN_TEST, SNOW_TEST, PAUSE, TIME_SCROLL,
     * FINISH, which is not their numeric order.
     */
    private static final int START = 0;
    private static final int PAUSE = 1;
    private static final int TIME_SCROLL = 2;
    private static final int FINISH = 3;
    private static final int RAIN_TEST = 4;
    private static final int SNOW_TEST = 5;

    /**
     * Wall-clock start of the current state. Every transition resets it except START to RAIN_TEST,
     * so the rain wait is counted from doStart.
     */
    private long myStepStartMs;
    private int myState;

    public DaySwipeScript(VideoCaptureController host) {
        super(host);
    }

    @Override
    protected void doStart() {
        myState = START;
        myStepStartMs = System.currentTimeMillis();

        AppModel model = myHost.getApp().getModel();
        Location location = model.getLocation();
        MomentModel momentModel = model.getMomentModel();

        float timeZone = momentModel.moment.getTimeZone();
        // Local hour 4 is turned into GMT on the next line; for example, offset 3 gives 1. With an
        // offset above 4, the hour goes negative, and Date rolls it back into the previous day.
        Date time = TimeUtil.clone(new Date(117, 3, 15, 4, 20, 0));
        // adjust to GMT
        time.setHours((int)(time.getHours() - location.getInfo().getTimeZone()));
        TimeUtil.setDebugGmt(time);

        // The landscape is picked after the debug clock is set but before goLive, so the moment
        // goes live at the scripted time.
        selectLandscapeAndSeason("com.yowindow.village", SeasonMap.SEASON_SUMMER);

        momentModel.moment.goLive();

        Date dom = TimeUtil.createGmt();
        JSONObject current = myHost.loadWeatherJson("currentForPromo");
        DebugWeatherUtil.adjustCurrentDomStartTime(current, dom);
        location.weather.current.metar.setDebugJson(current);

        JSONObject forecast = myHost.loadWeatherJson("forecastForPromo");
        DebugWeatherUtil.adjustForecastDomStartTime(forecast, timeZone);

        location.weather.forecast.setDebugJson(forecast);

        location.getInfo().setName(myHost.localeInfo.getLocationName(0));

        location.requestDelta().all = true;
        location.apply();

        LocationManager locationManager = Host.geti().getModel().getLocationManager();
        locationManager.invalidate();
        locationManager.apply();

    }

    @Override
    protected void doFinish() {

    }

    @Override
    protected void doTick(Event event) {
        super.doTick(event);
        App app = myHost.getApp();
        // The ticker's last frame delta, in ms, sets how far TIME_SCROLL moves the clock on this
        // tick.
        float dt = app.getView().screen.yostage.getModel().ticker.lastDeltaMs;
        renderFrame(dt);
    }

    private void renderFrame(float dt) {
        App app = myHost.getApp();

        // Waits are measured in wall-clock time, so they do not depend on the frame rate;
        // D.slowFactor stretches each of them.
        long stateTime = System.currentTimeMillis() - myStepStartMs;
        MomentModel momentModel = app.getModel().getMomentModel();
        Moment moment = momentModel.moment;
        if (myState == START) {
            // A fresh Weather forced onto the moment as debug weather shows overcast rain at once;
            // RAIN_TEST later swaps it for snow.
            Weather weather = new Weather();
            weather.sky.clouds.setValue("overcast");
            weather.sky.precipitation.mode = "rain";
            weather.sky.precipitation.error = null;
            weather.sky.precipitation.intensity = "regular";

            MomentWeatherController weatherController = myHost.getApp().getModel().getMomentModel().weatherController;
            weatherController.setDebugWeather(weather);
            weatherController.apply();

            myState = RAIN_TEST;

        } else if (myState == RAIN_TEST) {
            // Because the start time was not reset on entering this state, this wait is 1500 ms
            // scaled, counted from doStart.
            if (stateTime < (1500.0 * D.slowFactor)) return;

            Weather weather = new Weather();
            weather.sky.clouds.setValue("mostlyCloudy");
            weather.sky.precipitation.mode = "snow";
            weather.sky.precipitation.error = null;
            weather.sky.precipitation.intensity = "regular";

            MomentWeatherController weatherController = myHost.getApp().getModel().getMomentModel().weatherController;
            weatherController.setDebugWeather(weather);
            weatherController.apply();

            myState = SNOW_TEST;
            myStepStartMs = System.currentTimeMillis();
        } else if (myState == SNOW_TEST) {
            if (stateTime < (500.0 * D.slowFactor)) return;

            MomentWeatherController weatherController = myHost.getApp().getModel().getMomentModel().weatherController;
            // Passing null removes the forced weather, so the weather loaded from JSON in doStart
            // shows again.
            weatherController.setDebugWeather(null);
            weatherController.apply();

            myState = PAUSE;
            myStepStartMs = System.currentTimeMillis();
        } else if (myState == PAUSE) {
            if (stateTime < (500.0 * D.slowFactor)) return;

            myState = TIME_SCROLL;
            myStepStartMs = System.currentTimeMillis();
        }
        else if (myState == TIME_SCROLL) {

            // The number of minutes added this frame: 3 * dt * 60 / 1000. With dt 16 and factor 1 that is 2.88, truncated to 2. Below about 5.6 ms it
            // truncates to 0 and time stalls.
            long minutesPerFrame = (long)(3 * dt / 1000 * 60 / D.slowFactor);

            Date time = moment.createLocalTime();
            // Setting seconds past 59 relies on Date normalising the overflow: 2 minutes adds 120
            // seconds, which rolls into the minutes and, when needed, the hours.
            time.setSeconds((int) (time.getSeconds() + minutesPerFrame * 60));
            moment.setLocalTime(time);
            moment.apply();

            // The whole moment model is invalidated and applied so the view follows the new local
            // time.
            momentModel.invalidateAll();
            momentModel.apply();

            // The scroll ends at local hour 17. Starting from hour 4 with 2 minutes per frame,
            // that takes about 390 frames.
            if (time.getHours() >= 17) {
                myState = FINISH;
                myStepStartMs = System.currentTimeMillis();
            }

        } else {
            // This branch also catches any unknown state, but only FINISH waits, holding the last
            // frame for 2000 ms scaled before finishing.
            if (myState == FINISH && stateTime < (2000.0F * D.slowFactor)) return;

            finish();

            // After finish, the screen is invalidated and the current thread's deferred work is
            // applied right away.
            app.getView().screen.invalidate();
            RsThreadManager.getCurrentThreadController().getDeferrer().apply();
        }
    }
}
