package rs.lib.time;

import android.text.format.DateUtils;

import java.util.Date;

import rs.lib.event.Event;
import rs.lib.event.Signal;

/**
 * The time shown for a location: either live, following the clock, or a fixed GMT time. Changes
 * are gathered until apply(), which dispatches onChange once.
 */
public class Moment {
    public Signal onChange = new Signal();

    private boolean myIsLive = true;
    private long myGmtMs;
    private float myTimeZone;
    private Date myLocalTime;
    private boolean myIsInvalid;

    public void apply() {
        if (!myIsInvalid) return;
        myIsInvalid = false;
        onChange.dispatch(new Event("change"));
    }

    /** Makes the next apply() dispatch, for a live moment whose clock has moved. */
    public void invalidateAll() {
        invalidate();
    }

    /** The zone of the location, in hours east of GMT. */
    public float getTimeZone() {
        return myTimeZone;
    }

    public void setTimeZone(float hours) {
        if (myTimeZone == hours) return;
        myTimeZone = hours;
        invalidate();
    }

    public boolean isLive() {
        return myIsLive;
    }

    public void goLive() {
        if (myIsLive) return;
        myIsLive = true;
        invalidate();
    }

    /** Fixes the moment at a GMT time. */
    public void setGmt(Date gmt) {
        myIsLive = false;
        myGmtMs = gmt.getTime();
        invalidate();
    }

    /** Fixes the moment at a local time of the location. */
    public void setLocalTime(Date time) {
        setGmt(new Date(time.getTime() - getZoneMs()));
    }

    /** Moves to the day of the given date, keeping the local time of day. */
    public void setLocalDay(Date day) {
        Date t = createLocalTime();
        setLocalTime(new Date(day.getYear(), day.getMonth(), day.getDate(), t.getHours(), t.getMinutes(), t.getSeconds()));
    }

    /** A new date holding the local time of the location. */
    public Date createLocalTime() {
        long gmt = myIsLive ? TimeUtil.createGmt().getTime() : myGmtMs;
        return new Date(gmt + getZoneMs());
    }

    /** The local time as a shared date that callers must not change. */
    public Date requestLocalTime() {
        if (myLocalTime == null || myIsLive) {
            myLocalTime = createLocalTime();
        }
        return myLocalTime;
    }

    private long getZoneMs() {
        return (long) (myTimeZone * DateUtils.HOUR_IN_MILLIS);
    }

    private void invalidate() {
        myIsInvalid = true;
        myLocalTime = null;
    }
}
