package yo.host.model;

import android.location.LocationListener;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import rs.lib.RsSystemContext;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.geo.GeoLocationMonitor;

/**
 * The geo location monitor of the app: fixes come from Android's location service, and when
 * Google Play services are missing or broken, the connection error handler hears of it.
 */
public class GoogleGeoLocationMonitor extends GeoLocationMonitor {
    private ConnectionErrorHandler myConnectionErrorHandler;

    public GoogleGeoLocationMonitor(LocationManager locationManager) {
        super(locationManager);
    }

    public void setConnectionErrorHandler(ConnectionErrorHandler handler) {
        myConnectionErrorHandler = handler;
    }

    @Override
    public void requestFix(LocationListener listener) {
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(RsSystemContext.geti().getContext());
        if (code != 0 && myConnectionErrorHandler != null) {
            myConnectionErrorHandler.onConnectionError(new ConnectionResult(code, null));
        }
        super.requestFix(listener);
    }

    /** Told of a failed connection to Google Play services. */
    public interface ConnectionErrorHandler {
        void onConnectionError(ConnectionResult result);
    }
}
