package rs.lib;

import android.util.Log;

/**
 * Debug flags and logging. Messages go to the Android log, and to {@link #log} too when
 * LOG_TO_STRING is set.
 */
public class D {
    private static final String TAG = "rs";

    public static boolean debug = false;
    public static boolean beta = false;
    public static boolean LOG_TO_STRING = false;
    public static boolean NO_WEATHER_AUTO_UPDATE = false;
    public static boolean SCREEN_SHOOTING = false;
    public static boolean SCREEN_SHOOTING_CLEAN_SCREEN = false;
    public static boolean VIDEO_CAPTURE = false;
    public static boolean TRACE_TEXTURE_MANAGEMENT = false;

    /** Forced screen size in pixels, -1 when not forced. */
    public static int SCREEN_WIDTH = -1;
    public static int SCREEN_HEIGHT = -1;

    /** Slows down the scripted animations, 1 is real speed. */
    public static float slowFactor = 1;

    /** Hours dragged per inch in the virtual reality mode, NaN when not set. */
    public static float dragHoursPerInch = Float.NaN;

    /** The log collected while LOG_TO_STRING is set. */
    public static String log = "";

    public static void p(String s) {
        Log.d(TAG, s);
        addToLog(s);
    }

    public static void severe(String s) {
        Log.e(TAG, s);
        addToLog("SEVERE: " + s);
    }

    public static void severe(Throwable e) {
        severe(Log.getStackTraceString(e));
    }

    /** Logs the message with the stack trace of the caller. */
    public static void severeStackTrace(String s) {
        severe(s + "\n" + Log.getStackTraceString(new Exception()));
    }

    /** Logs a fatal error; in beta builds it throws. */
    public static void crash(String s) {
        severe("CRASH: " + s);
        if (beta) {
            throw new RuntimeException(s);
        }
    }

    private static synchronized void addToLog(String s) {
        if (LOG_TO_STRING) {
            log += s + "\n";
        }
    }
}
