// Stand-in for HockeyApp's Tracking, under the name the code calls; does nothing.
package net.hockeyapp.android;

import android.app.Activity;

/** Usage tracking. */
public class h {
    /** Starts usage. */
    public static void a(Activity activity) {
    }

    /** Stops usage. */
    public static void b(Activity activity) {
    }
}
