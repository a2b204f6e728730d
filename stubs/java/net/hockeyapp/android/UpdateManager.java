// Stand-in for HockeyApp's UpdateManager; does nothing.
package net.hockeyapp.android;

import android.app.Activity;

/** Beta update check. */
public class UpdateManager {
    public static void register(Activity activity, String appId) {
    }
}
