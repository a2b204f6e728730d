// Stand-in for Google Analytics' Tracker, under the name the code calls; it logs hits and sends nothing.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/** Tracker: logs each hit with the current screen name. */
public class d {
    private String myScreenName;

    /** Sets the screen name for later hits. */
    public void a(String screenName) {
        myScreenName = screenName;
    }

    /** Sends a hit. */
    public void a(Map<String, String> hit) {
        Log.d("Analytics", "screen=" + myScreenName + " " + hit);
    }
}
