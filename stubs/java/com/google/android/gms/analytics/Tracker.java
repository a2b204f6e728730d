// Stand-in for Google Analytics' Tracker; it logs hits and sends nothing.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/** Logs each hit with the current screen name. */
public class Tracker {
    private String myScreenName;

    /** Sets the screen name for later hits. */
    public void setScreenName(String screenName) {
        myScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.d("Analytics", "screen=" + myScreenName + " " + hit);
    }
}
