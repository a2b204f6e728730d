// Stand-in for Play services' AppIndex, under the name the code calls; field c stands for AppIndexApi and only logs.
package com.google.android.gms.a;

import android.util.Log;

/** AppIndex; its instance in c is the AppIndexApi. */
public class c_2 {
    /** The API token for the client builder. */
    public static final Object a = "AppIndex.API";
    public static final c_2 c = new c_2();

    /** Starts an action. */
    public void a(com.google.android.gms.common.api.c_2 client, a_2 action) {
        Log.d("AppIndex", "start " + action);
    }

    /** Ends an action. */
    public void b(com.google.android.gms.common.api.c_2 client, a_2 action) {
        Log.d("AppIndex", "end " + action);
    }
}
