package rs.lib.time;

import java.text.SimpleDateFormat;
import java.util.Date;

import rs.lib.locale.TimeLocale;

/**
 * A time-of-day format such as "H:mm:ss" (24 hours) or "h:mm:ss" (12 hours), in SimpleDateFormat
 * letters.
 */
public class TimeFormat {
    private String myPattern;

    /** Throws IllegalArgumentException for a pattern SimpleDateFormat can't read. */
    public static TimeFormat parse(String pattern) {
        new SimpleDateFormat(pattern);
        TimeFormat format = new TimeFormat();
        format.myPattern = pattern;
        return format;
    }

    public String format(Date date) {
        return new SimpleDateFormat(myPattern, TimeLocale.getLocale()).format(date);
    }
}
