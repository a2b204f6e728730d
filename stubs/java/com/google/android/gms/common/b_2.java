// Stand-in for Play services' GoogleApiAvailability, under the name the code calls; asks the package manager.
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

/** GoogleApiAvailability: 0 when Play services is installed, else 1 (service missing). */
public class b_2 {
    private static final b_2 ourInstance = new b_2();

    public static b_2 a() {
        return ourInstance;
    }

    public int a(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return 0;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }
}
