// Stand-in for Play services' ConnectionResult; a resolution is a framework PendingIntent.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

/** An error code and, where the user can fix it, a resolution to start. */
public class ConnectionResult {
    private final int myErrorCode;
    private final PendingIntent myResolution;

    public ConnectionResult(int errorCode, PendingIntent resolution) {
        myErrorCode = errorCode;
        myResolution = resolution;
    }

    public boolean hasResolution() {
        return myResolution != null;
    }

    /** Starts the resolution for a result. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (myResolution != null) {
            activity.startIntentSenderForResult(myResolution.getIntentSender(), requestCode, null, 0, 0, 0);
        }
    }

    public int getErrorCode() {
        return myErrorCode;
    }
}
