/*
 * Checks Moment against a fixed clock set with TimeUtil.setDebugGmt: a live moment shows the
 * current GMT moved into its time zone, apply fires onChange only when something changed, and
 * setting a local time or day fixes the moment until goLive. tearDown clears the fixed clock so
 * later tests see the real one.
 */
package rs.lib.time;

import static org.junit.Assert.*;

import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rs.lib.event.Event;
import rs.lib.event.EventListener;

@RunWith(RobolectricTestRunner.class)
public class MomentTest {
    /**
     * Counts onChange events across the whole test.
     */
    private int myChanges;

    @After
    public void tearDown() {
        TimeUtil.setDebugGmt(null);
    }

    @Test
    public void localTimeAcrossZonesAndLive() {
        Date gmt = TimeUtil.parseIsoDateAndTime("2014-04-15T07:20:00");
        // From here TimeUtil's notion of now is 2014-04-15T07:20:00 GMT.
        TimeUtil.setDebugGmt(gmt);
        Moment moment = new Moment();
        moment.onChange.add(new EventListener() {
            @Override
            public void onEvent(Event event) {
                myChanges++;
            }
        });
        assertTrue(moment.isLive());
        moment.setTimeZone(5.5f);
        moment.apply();
        // Nothing changed since the previous apply, so the count stays at one.
        moment.apply();
        assertEquals(1, myChanges);
        // 07:20 plus 5 h 30 min is 12:50 on the same day.
        assertEquals("2014-04-15T12:50:00", TimeUtil.formatIsoDateAndTime(moment.requestLocalTime()));
        moment.setTimeZone(-10);
        // 07:20 minus 10 h is 21:20 the day before; createLocalTime already reflects the new zone.
        assertEquals("2014-04-14T21:20:00", TimeUtil.formatIsoDateAndTime(moment.createLocalTime()));

        moment.setLocalTime(TimeUtil.parseIsoDateAndTime("2014-04-14T23:00:00"));
        // The time of 23:00 is kept and the day is replaced, giving 2014-05-02T23:00:00.
        moment.setLocalDay(TimeUtil.parseIsoDate("2014-05-02"));
        assertFalse(moment.isLive());
        moment.apply();
        assertEquals(2, myChanges);
        // A fixed moment stays put when the clock moves.
        TimeUtil.setDebugGmt(TimeUtil.parseIsoDateAndTime("2015-01-01T00:00:00"));
        assertEquals("2014-05-02T23:00:00", TimeUtil.formatIsoDateAndTime(moment.requestLocalTime()));

        moment.goLive();
        // Live again, the moment takes the new clock: 2015-01-01T00:00 GMT minus 10 h is
        // 2014-12-31T14:00.
        assertEquals("2014-12-31T14:00:00", TimeUtil.formatIsoDateAndTime(moment.requestLocalTime()));
        assertNull(TimeUtil.parseIsoDate(null));
    }
}
