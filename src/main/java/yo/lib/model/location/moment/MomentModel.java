package yo.lib.model.location.moment;

import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.Date;

import rs.lib.event.DeltaEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.thread.DeferredAction;
import rs.lib.thread.RsThreadManager;
import rs.lib.time.Moment;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationDelta;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.weather.model.Weather;

/**
 * A location at a moment: the moment (live or a chosen time, in the location's time zone), its
 * day with the season, and the weather then. Changes are gathered in a MomentModelDelta and
 * dispatched by apply(), which also runs by itself soon after an invalidation, on the thread that
 * made the model.
 */
public class MomentModel {
    public final Signal onChange = new Signal();
    public final Location location;
    public final Moment moment = new Moment();
    public final MomentDay day = new MomentDay(this);
    public final MomentWeatherController weatherController = new MomentWeatherController(this);
    /** The weather at the moment. */
    public Weather weather = new Weather();
    private MomentModelDelta myDelta;

    private final DeferredAction myApplyAction = new DeferredAction(new Runnable() {
        public void run() {
            apply();
        }
    }, "MomentModel.apply", RsThreadManager.getCurrentThreadController());

    private EventListener onLocationChange = new EventListener() {
        public void onEvent(Event event) {
            requestDelta().location = (LocationDelta) ((DeltaEvent) event).delta;
            LocationInfo info = location.getInfo();
            if (info != null) moment.setTimeZone(info.getTimeZone());
            weatherController.invalidate();
            moment.apply();
            apply();
        }
    };

    private EventListener onMomentChange = new EventListener() {
        public void onEvent(Event event) {
            requestDelta().moment = true;
            weatherController.invalidate();
            apply();
        }
    };

    public MomentModel(Location location) {
        this.location = location;
        location.onChange.add(onLocationChange);
        moment.onChange.add(onMomentChange);
        LocationInfo info = location.getInfo();
        if (info != null) moment.setTimeZone(info.getTimeZone());
        invalidateAll();
    }

    public MomentModelDelta requestDelta() {
        if (myDelta == null) myDelta = new MomentModelDelta();
        return myDelta;
    }

    public void invalidateAll() {
        requestDelta().all = true;
        weatherController.invalidate();
    }

    /** Brings the day and the weather up to date and dispatches the gathered change. */
    public void apply() {
        day.update();
        weatherController.update();
        MomentModelDelta delta = myDelta;
        if (delta == null) return;
        myDelta = null;
        onChange.dispatch(new DeltaEvent("change", delta));
    }

    /** Whether the sun is below the horizon at the moment. */
    public boolean isNight() {
        LocationInfo info = location.getInfo();
        if (info == null) return false;
        Date local = moment.requestLocalTime();
        Calendar c = Calendar.getInstance();
        c.setTime(local);
        double declination = Math.toRadians(-23.44 * Math.cos(2 * Math.PI * (c.get(Calendar.DAY_OF_YEAR) + 10) / 365));
        double gmtHours = local.getHours() + local.getMinutes() / 60.0 - moment.getTimeZone();
        double hourAngle = Math.toRadians(15 * (gmtHours - 12) + info.getEarthPosition().getLongitude());
        double lat = Math.toRadians(info.getEarthPosition().getLatitude());
        double sinElevation = Math.sin(lat) * Math.sin(declination) + Math.cos(lat) * Math.cos(declination) * Math.cos(hourAngle);
        return sinElevation < 0;
    }

    /** The moment as a GMT date. */
    Date getGmt() {
        return new Date(moment.createLocalTime().getTime() - (long) (moment.getTimeZone() * DateUtils.HOUR_IN_MILLIS));
    }

    public void dispose() {
        location.onChange.remove(onLocationChange);
        moment.onChange.remove(onMomentChange);
    }

    /** Schedules an apply(). */
    void invalidate() {
        myApplyAction.invalidate();
    }
}
