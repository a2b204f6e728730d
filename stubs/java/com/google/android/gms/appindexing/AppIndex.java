// Stand-in for Play services' AppIndex; its AppIndexApi only logs.
package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

/** App indexing: the API token for the client builder, and the API that starts and ends actions. */
public class AppIndex {
    public static final Object API = "AppIndex.API";
    public static final AppIndex AppIndexApi = new AppIndex();

    public void start(GoogleApiClient client, Action action) {
        Log.d("AppIndex", "start " + action);
    }

    public void end(GoogleApiClient client, Action action) {
        Log.d("AppIndex", "end " + action);
    }
}
