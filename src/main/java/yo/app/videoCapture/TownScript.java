/*
 * Winter town scene for video capture, with scripted time flow. doInit pins the debug clock to an
 * early local afternoon, turns on the debug flags of NewYearMonitor and SnowmanPart, loads winter
 * weather JSON and applies the location; doFinish turns the flags off again. Ticks do nothing
 * until doSeasonReady moves the state to START. After a hold, time is scrolled until local hour
 * 19, held again, and the script finishes.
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
import yo.lib.stage.landscape.monitors.NewYearMonitor;
import yo.lib.stage.landscape.parts.SnowmanPart;

public class TownScript extends VideoCaptureScript {

    /**
     * The states run IDLE, START, TIME_SCROLL, FINISH; only doSeasonReady leaves IDLE.
     */
    private static final int IDLE = 0;
    private static final int START = 1;
    private static final int TIME_SCROLL = 2;
    private static final int FINISH = 3;

    private long myStepStartMs;
    /**
     * Starting in IDLE keeps doTick from scrolling time before the season is ready.
     */
    private int myState = IDLE;

    public TownScript(VideoCaptureController host) {
        super(host);
    }

    @Override
    protected void doInit () {
        myState = IDLE;

        AppModel model = myHost.getApp().getModel();
        Location location = model.getLocation();
        MomentModel momentModel = model.getMomentModel();

        float timeZone = momentModel.moment.getTimeZone();
        // Local 14:12 becomes GMT on the next line; for example, offset 3 gives 11:12.
        Date time = TimeUtil.clone(new Date(114, 0, 5, 14, 12, 0));
        // adjust to GMT
        time.setHours((int)(time.getHours() - location.getInfo().getTimeZone()));

        TimeUtil.setDebugGmt(time);
        // These static flags stay on for the whole run and are cleared only in doFinish, so a
        // script that is cancelled without finishing would leave them set.
        NewYearMonitor.DEBUG = true;
        SnowmanPart.DEBUG = true;

        // Unlike the sibling scenes, dom is read before goLive, though still after the debug clock
        // is set.
        Date dom = TimeUtil.createGmt();
        momentModel.moment.goLive();

        selectLandscapeAndSeason("com.yowindow.town", SeasonMap.SEASON_WINTER);

        JSONObject current = myHost.loadWeatherJson("currentWinter");
        DebugWeatherUtil.adjustCurrentDomStartTime(current, dom);
        location.weather.current.metar.setDebugJson(current);

        JSONObject forecast = myHost.loadWeatherJson("forecastWinter");
        DebugWeatherUtil.adjustForecastDomStartTime(forecast, timeZone);

        location.weather.forecast.setDebugJson(forecast);

        location.getInfo().setName(myHost.localeInfo.getLocationName(5));

        location.requestDelta().all = true;
        location.apply();

        LocationManager locationManager = Host.geti().getModel().getLocationManager();
        locationManager.invalidate();
        locationManager.apply();
    }

    /**
     * The 2500 ms hold in START is counted from this call, not from doInit.
     */
    @Override
    protected void doSeasonReady() {
        myState = START;
        myStepStartMs = System.currentTimeMillis();
    }

    @Override
    protected void doFinish() {
        NewYearMonitor.DEBUG = false;
        SnowmanPart.DEBUG = false;
    }

    @Override
    protected void doTick(Event event) {
        super.doTick(event);
        MomentModel momentModel = myHost.getApp().getModel().getMomentModel();
        Moment moment = momentModel.moment;
        if (myState == IDLE) return;
        else if (myState == START) {
            long stateTime = System.currentTimeMillis() - myStepStartMs;
            // This holds the first frame for 2500 ms scaled before the clock starts moving.
            if (stateTime < (2500.0 * D.slowFactor)) return;

            myState = TIME_SCROLL;
            myStepStartMs = System.currentTimeMillis();
        }
        else if (myState == TIME_SCROLL) {

            // The step uses the timer delay, not the measured frame time, so it is the same on
            // every tick: a delay of 40 gives 40*3/1000*60 = 7.2, which is truncated to 7 minutes.
            // A delay under about 6 gives 0, and the clock stops.
            long minutesPerTick = (long)(myTimer.getDelay() * 3L / 1000.0F * 60.0F / D.slowFactor);

            Date time = moment.createLocalTime();
            // Date normalises seconds beyond 59, so 7 minutes adds 420 seconds and rolls into the
            // minutes and hours.
            time.setSeconds((int) (time.getSeconds() + minutesPerTick * 60));
            moment.setLocalTime(time);
            moment.apply();

            momentModel.invalidateAll();
            momentModel.apply();

            // The scroll ends at local hour 19; from 14:12 at 7 minutes a tick, that takes about
            // 42 ticks.
            if (time.getHours() >= 19) {
                myState = FINISH;
                myStepStartMs = System.currentTimeMillis();
            }

        } else if (myState == FINISH) {
            long stateTime = System.currentTimeMillis() - myStepStartMs;
            // The final frame is held for 5000 ms scaled before finishing.
            if (stateTime < (5000 * D.slowFactor)) return;

            finish();
        }
    }
}
