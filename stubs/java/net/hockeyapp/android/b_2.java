// Stand-in for HockeyApp's CrashManager, under the name the code calls; does nothing.
package net.hockeyapp.android;

import android.content.Context;

/** Crash report check. */
public class b_2 {
    public static void a(Context context, String appId) {
    }
}
