// Stand-in for HockeyApp's Tracking; does nothing.
package net.hockeyapp.android;

import android.app.Activity;

/** Usage tracking. */
public class Tracking {
    public static void startUsage(Activity activity) {
    }

    public static void stopUsage(Activity activity) {
    }
}
