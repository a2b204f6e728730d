// Stand-in for Play services' GoogleApiClient, under the name the code calls; it has no service to reach, so it only logs.
package com.google.android.gms.common.api;

import android.content.Context;
import android.util.Log;

/** GoogleApiClient. */
public class c_2 {

    /** GoogleApiClient.Builder. */
    public static class a_2 {
        public a_2(Context context) {
        }

        /** Adds an API; the client keeps no per-API state. */
        public a_2 a(Object api) {
            return this;
        }

        public c_2 b() {
            return new c_2();
        }
    }

    /** Connects. */
    public void c() {
        Log.d("GoogleApiClient", "connect");
    }

    /** Disconnects. */
    public void d() {
        Log.d("GoogleApiClient", "disconnect");
    }
}
