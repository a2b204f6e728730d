package rs.lib.time;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import rs.lib.D;

/**
 * Date helpers. A date here holds a wall-clock time in its fields as the device reads them: a GMT
 * date shows the GMT time, a local date the time of the location.
 */
public class TimeUtil {
    /** The device zone offset in minutes as Date.getTimezoneOffset() gives it: -180 for GMT+3. */
    public static int timezoneOffset;
    /** The same offset read from the zone as the device formats it, "+0300". */
    public static int parsedTimezoneOffset;
    /** Kept when the formatted zone can't be read, to be thrown later on the main thread. */
    public static RuntimeException parsedTimezoneOffsetException;

    private static Date ourDebugGmt;
    private static final SimpleDateFormat ZONE_FORMAT = new SimpleDateFormat("Z", Locale.US);

    /** The current GMT time, or a copy of the debug GMT when one is set. */
    public static Date createGmt() {
        Date debugGmt = ourDebugGmt;
        if (debugGmt != null) return clone(debugGmt);
        return new Date(System.currentTimeMillis() + getLocalGmtCorrectionMinutes() * DateUtils.MINUTE_IN_MILLIS);
    }

    /** Fixes the time that createGmt() gives; null brings back the real time. */
    public static void setDebugGmt(Date date) {
        ourDebugGmt = clone(date);
    }

    public static Date clone(Date date) {
        return date == null ? null : new Date(date.getTime());
    }

    /**
     * The minutes to add to the device time to get GMT. Both offsets are updated; when the
     * formatted zone can't be read, the exception is kept and Date's offset is used.
     */
    public static synchronized int getLocalGmtCorrectionMinutes() {
        Date now = new Date();
        timezoneOffset = now.getTimezoneOffset();
        String zone = ZONE_FORMAT.format(now);
        try {
            int hhmm = Integer.parseInt(zone.substring(1));
            int minutes = hhmm / 100 * 60 + hhmm % 100;
            parsedTimezoneOffset = zone.charAt(0) == '-' ? minutes : -minutes;
        } catch (RuntimeException e) {
            parsedTimezoneOffsetException = new RuntimeException("Unreadable time zone: " + zone, e);
            parsedTimezoneOffset = timezoneOffset;
        }
        return parsedTimezoneOffset;
    }

    /** "2014-04-15", or null for null or malformed text. */
    public static Date parseIsoDate(String s) {
        return parse("yyyy-MM-dd", s);
    }

    /** "2014-04-15T07:20:00", or null for null or malformed text. */
    public static Date parseIsoDateAndTime(String s) {
        return parse("yyyy-MM-dd'T'HH:mm:ss", s);
    }

    public static String formatIsoDateAndTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(date);
    }

    private static Date parse(String pattern, String s) {
        if (s == null) return null;
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(s);
        } catch (ParseException e) {
            D.severe("Can't parse date: " + s);
            return null;
        }
    }
}
