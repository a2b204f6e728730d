package rs.lib.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;

/**
 * Android helpers.
 */
public class RsAndroidUtil {
    /** True if some activity can handle the intent. */
    public static boolean isCallable(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** True if the GPS or the network location provider is on. */
    public static boolean isLocationServicesEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /** Heap memory still available to the app, in MB. */
    public static double getAvailableMemoryMb() {
        Runtime r = Runtime.getRuntime();
        return (r.maxMemory() - r.totalMemory() + r.freeMemory()) / 1048576.0;
    }

    public static long getMaxMemoryMb() {
        return Runtime.getRuntime().maxMemory() / 1048576;
    }
}
