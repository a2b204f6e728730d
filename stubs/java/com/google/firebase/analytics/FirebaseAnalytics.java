// Stand-in for Firebase Analytics; it logs events and sends nothing.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/** Logs events. The code calls it by both the obfuscated and the plain name. */
public class FirebaseAnalytics {
    private static final FirebaseAnalytics ourInstance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return ourInstance;
    }

    public void a(String name, Bundle params) {
        Log.d("FirebaseAnalytics", name + " " + params);
    }

    public void logEvent(String name, Bundle params) {
        a(name, params);
    }
}
