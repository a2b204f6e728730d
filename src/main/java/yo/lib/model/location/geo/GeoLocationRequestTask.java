/*
 * Finds where the device is and which place the server names for that spot, as one task. doStart()
 * arms the timeout and asks the monitor for a fix; the first fix starts a server lookup, whose
 * result goes to the monitor's setPlace(). That call only invalidates the LocationManager, and
 * nothing here calls its apply(). Every way of ending passes through doFinish(), which removes the
 * timeout, the fix listener and any running lookup.
 */
package yo.lib.model.location.geo;

import android.location.Location;
import android.location.LocationListener;
import android.os.Handler;
import android.os.Looper;

import rs.lib.D;
import rs.lib.task.Task;
import rs.lib.task.TaskEvent;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.ServerLocationInfoLoadTask;
import yo.lib.model.location.ServerLocationInfoRequest;

/**
 * Asks for a fix of the device's position, then asks the server for the location there. It ends
 * with locationInfo set and the LocationManager's GeoLocationInfo updated, or, after timeoutMs
 * or a failed server request, with locationInfo null. Start it on the main thread.
 */
public class GeoLocationRequestTask extends Task {
    public LocationInfo locationInfo;
    /**
     * doStart() reads this value, so set it before start(). It bounds the wait for the fix and the
     * server lookup together.
     */
    public long timeoutMs = 30000;
    private final GeoLocationMonitor myMonitor;
    private final Handler myHandler = new Handler(Looper.getMainLooper());
    private ServerLocationInfoLoadTask myInfoTask;

    private LocationListener onFix = new LocationListener() {
        public void onLocationChanged(Location location) {
            // Each enabled provider may deliver a fix, so only the first one starts a lookup.
            // Fixes that arrive after the end are ignored.
            if (myInfoTask != null || isFinished()) return;
            myMonitor.cancelFix(onFix);
            final double lat = location.getLatitude();
            final double lon = location.getLongitude();
            myInfoTask = new ServerLocationInfoLoadTask(new ServerLocationInfoRequest(lat, lon));
            myInfoTask.onFinishCallback = new OnFinishListener() {
                public void onFinish(TaskEvent event) {
                    // A failed lookup, or one that finishes after the timeout, ends the task with
                    // locationInfo still null.
                    if (isFinished() || !event.getTask().isSuccess()) {
                        done();
                        return;
                    }
                    locationInfo = myInfoTask.getInfo();
                    myMonitor.setPlace(lat, lon, locationInfo);
                    done();
                }
            };
            myInfoTask.start();
        }
    };

    private Runnable onTimeout = new Runnable() {
        public void run() {
            D.p("GeoLocationRequestTask timeout");
            done();
        }
    };

    public GeoLocationRequestTask(GeoLocationMonitor monitor) {
        myMonitor = monitor;
        setName("GeoLocationRequestTask");
    }

    @Override
    protected void doStart() {
        myHandler.postDelayed(onTimeout, timeoutMs);
        myMonitor.requestFix(onFix);
    }

    @Override
    protected void doFinish(TaskEvent e) {
        // The timeout and fix requests are cleared here because this runs after done() from any
        // path.
        myHandler.removeCallbacks(onTimeout);
        myMonitor.cancelFix(onFix);
        if (myInfoTask != null && !myInfoTask.isFinished()) myInfoTask.cancel();
    }
}
