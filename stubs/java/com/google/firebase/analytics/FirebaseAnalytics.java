// Stand-in for Firebase Analytics; it logs events and sends nothing.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/** Logs events. */
public class FirebaseAnalytics {
    private static final FirebaseAnalytics ourInstance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return ourInstance;
    }

    public void logEvent(String name, Bundle params) {
        Log.d("FirebaseAnalytics", name + " " + params);
    }
}
