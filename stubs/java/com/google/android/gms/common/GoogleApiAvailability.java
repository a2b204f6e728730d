// Stand-in for Play services' GoogleApiAvailability; asks the package manager.
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

/** Tells 0 when Play services is installed, else 1 (service missing). */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability ourInstance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return ourInstance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return 0;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }
}
