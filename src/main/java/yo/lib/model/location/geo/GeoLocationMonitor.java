package yo.lib.model.location.geo;

import android.content.Context;
import android.location.LocationListener;
import android.os.Looper;

import rs.lib.D;
import rs.lib.RsSystemContext;
import yo.lib.model.location.LocationManager;

/**
 * Gets fixes of the device's position from Android's location service for a LocationManager,
 * whose GeoLocationInfo they go to.
 */
public class GeoLocationMonitor {
    private final LocationManager myLocationManager;

    public GeoLocationMonitor(LocationManager locationManager) {
        myLocationManager = locationManager;
    }

    public LocationManager getLocationManager() {
        return myLocationManager;
    }

    /**
     * Asks every enabled provider for one fix, given to the listener on the main thread. Without
     * the location permission no fix comes.
     */
    public void requestFix(LocationListener listener) {
        android.location.LocationManager lm = getAndroidManager();
        try {
            for (String provider : lm.getProviders(true)) {
                lm.requestSingleUpdate(provider, listener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            D.p("requestFix(), no permission: " + e);
        }
    }

    public void cancelFix(LocationListener listener) {
        getAndroidManager().removeUpdates(listener);
    }

    private android.location.LocationManager getAndroidManager() {
        Context context = RsSystemContext.geti().getContext();
        return (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
