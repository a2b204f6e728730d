// Stand-in for the DeskClock alarm engine's provider contract.
package com.android.deskclock.provider;

import android.net.Uri;

/** The URIs of the alarm provider. */
public class AlarmsContract {
    public static class Alarms {
        public static final Uri CONTENT_URI = Uri.parse("content://yo.app.deskclock.provider/alarms");
    }

    public static class Instances {
        public static final Uri CONTENT_URI = Uri.parse("content://yo.app.deskclock.provider/instances");
    }
}
