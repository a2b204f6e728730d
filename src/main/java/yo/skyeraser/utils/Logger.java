/*
 * Writes verbose and error messages to the Android log under one tag, each prefixed by its source
 * in brackets, and drops them while the static switch is off.
 */
package yo.skyeraser.utils;

import android.util.Log;

import java.util.Locale;

public class Logger {

    public static boolean sIsEnabled = true;
    private static final String LOG_TAG = "SkyEraser";
    private static final String MESSAGE_PREFIX = "[%s]: ";

    public static void v(String source, String message, Object... params) {
        // The message is formatted with the US locale, so decimal parameters always print with a
        // dot.
        if (sIsEnabled) Log.v(LOG_TAG, String.format(MESSAGE_PREFIX, source) + String.format(Locale.US, message, params));
    }

    public static void e(String source, String message, Object... params) {
        if (sIsEnabled) Log.e(LOG_TAG, String.format(MESSAGE_PREFIX, source) + String.format(Locale.US, message, params));
    }

}
