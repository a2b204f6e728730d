package rs.lib.locale;

import java.util.Locale;

/**
 * The Java locale that dates and times are written in, following RsLocale.
 */
public class TimeLocale {
    private static Locale ourLocale;

    public static synchronized Locale getLocale() {
        if (ourLocale == null) {
            ourLocale = new Locale(RsLocale.getLocaleLang(RsLocale.getLocale()));
        }
        return ourLocale;
    }

    /** Reads the locale again from RsLocale, after it was changed. */
    public static synchronized void resetLocales() {
        ourLocale = null;
    }
}
