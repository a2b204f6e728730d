// Stand-in for HockeyApp's UpdateManager, under the name the code calls; does nothing.
package net.hockeyapp.android;

import android.app.Activity;

/** Beta update check. */
public class k {
    public static void a(Activity activity, String appId) {
    }
}
