// Stand-in for Play services' GoogleApiClient; it has no service to reach, so it only logs.
package com.google.android.gms.common.api;

import android.content.Context;
import android.util.Log;

/** A client of Play services' APIs. */
public class GoogleApiClient {

    public static class Builder {
        public Builder(Context context) {
        }

        /** Adds an API; the client keeps no per-API state. */
        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }

    public void connect() {
        Log.d("GoogleApiClient", "connect");
    }

    public void disconnect() {
        Log.d("GoogleApiClient", "disconnect");
    }
}
