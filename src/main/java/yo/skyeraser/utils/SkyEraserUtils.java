/*
 * Checks whether the running package is the sample app, and saves or reads the last opened
 * landscape name in a private debug preferences file.
 */
package yo.skyeraser.utils;

import android.content.Context;

public class SkyEraserUtils {

    public static boolean isSkyEraserApplication(Context context) {
        // The package name is compared ignoring case.
        return context.getPackageName().equalsIgnoreCase("yo.skyeraser.sample");
    }

    private static final String KEY_LAST_LANDSCAPE = "last_landscape";
    private static final String DEBUG_PREFERENCES = "sky_eraser_debug_preferences";

    public static void setLastOpenedLandscape(Context context, String name) {
        context.getSharedPreferences(DEBUG_PREFERENCES, Context.MODE_PRIVATE).edit().putString(KEY_LAST_LANDSCAPE, name).apply();
    }

    /**
     * Returns null until a name has been saved.
     */
    public static String getLastOpenedLandscape(Context context) {
        return context.getSharedPreferences(DEBUG_PREFERENCES, Context.MODE_PRIVATE).getString(KEY_LAST_LANDSCAPE, null);
    }

}
