// Stand-in for HockeyApp's CrashManager; does nothing.
package net.hockeyapp.android;

import android.content.Context;

/** Crash report check. */
public class CrashManager {
    public static void register(Context context, String appId) {
    }
}
