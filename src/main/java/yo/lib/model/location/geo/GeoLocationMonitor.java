package yo.lib.model.location.geo;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Looper;
import android.text.format.DateUtils;

import rs.lib.D;
import rs.lib.RsSystemContext;
import rs.lib.task.Task;
import rs.lib.task.TaskEvent;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.ServerLocationInfoLoadTask;
import yo.lib.model.location.ServerLocationInfoRequest;

/**
 * Gets fixes of the device's position from Android's location service for a LocationManager,
 * whose GeoLocationInfo they go to. While it follows the device, each fix is resolved to a place
 * by the server and applied to the LocationManager.
 */
public class GeoLocationMonitor {
    /** Fixes while following come at most once a minute, and after a move of 500 m or more. */
    private static final long FOLLOW_MS = DateUtils.MINUTE_IN_MILLIS;
    private static final float FOLLOW_METERS = 500;
    private final LocationManager myLocationManager;
    private boolean myIsFollowing;
    private ServerLocationInfoLoadTask myPlaceTask;

    private LocationListener onFollowFix = new LocationListener() {
        public void onLocationChanged(Location location) {
            if (myPlaceTask != null) myPlaceTask.cancel();
            final double lat = location.getLatitude();
            final double lon = location.getLongitude();
            final ServerLocationInfoLoadTask task = new ServerLocationInfoLoadTask(new ServerLocationInfoRequest(lat, lon));
            myPlaceTask = task;
            task.onFinishCallback = new Task.OnFinishListener() {
                public void onFinish(TaskEvent event) {
                    if (task != myPlaceTask) return;
                    myPlaceTask = null;
                    if (!task.isSuccess()) return;
                    setPlace(lat, lon, task.getInfo());
                    myLocationManager.apply();
                }
            };
            task.start();
        }
    };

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

    /**
     * Starts or stops following the device: fixes from every enabled provider, on the main
     * thread. Without the location permission no fix comes, and a later call tries again.
     */
    public void setFollowing(boolean following) {
        if (myIsFollowing == following) return;
        myIsFollowing = following;
        android.location.LocationManager lm = getAndroidManager();
        if (!following) {
            lm.removeUpdates(onFollowFix);
            if (myPlaceTask != null) myPlaceTask.cancel();
            myPlaceTask = null;
            return;
        }
        try {
            for (String provider : lm.getProviders(true)) {
                lm.requestLocationUpdates(provider, FOLLOW_MS, FOLLOW_METERS, onFollowFix, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            D.p("setFollowing(), no permission: " + e);
            myIsFollowing = false;
        }
    }

    /** The geo location is now the place found at the coordinates; the caller applies it. */
    void setPlace(double lat, double lon, LocationInfo info) {
        synchronized (myLocationManager) {
            myLocationManager.getGeoLocationInfo().setCoordinates(lat, lon);
            myLocationManager.getGeoLocationInfo().setLocationId(info.getId());
        }
        myLocationManager.invalidate();
    }

    private android.location.LocationManager getAndroidManager() {
        Context context = RsSystemContext.geti().getContext();
        return (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
