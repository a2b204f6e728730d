// Stand-in for Play services' GooglePlayServicesUtil; the error dialog is a framework AlertDialog.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/** Play services helpers. */
public class GooglePlayServicesUtil {
    /** A dialog telling of the error, or null for 0 (no error). */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        if (errorCode == 0) return null;
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services is not available (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
