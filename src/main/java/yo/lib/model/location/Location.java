package yo.lib.model.location;

import rs.lib.RsSystemContext;
import rs.lib.event.DeltaEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.thread.IThreadController;
import rs.lib.thread.RsThreadManager;
import rs.lib.util.RsUtil;
import yo.lib.model.location.geo.GeoLocationInfo;
import yo.lib.model.location.weather.LocationWeather;

/**
 * The location that a screen shows, with its weather. Its id may be Location.ID_HOME, which the
 * LocationManager resolves to a real location id. Changes are gathered in a LocationDelta until
 * apply() dispatches onChange with it. Use it on the thread that created it; changes of the
 * LocationManager reach it there.
 */
public class Location {
    public static final String ID_HOME = "#home";

    public final Signal onChange = new Signal();
    public final LocationWeather weather = new LocationWeather();
    /** A name for the log. */
    public String name;
    private final LocationManager myManager;
    private final IThreadController myThreadController;
    private String myId;
    private String myResolvedId;
    private LocationDelta myDelta;

    private EventListener onManagerChange = new EventListener() {
        public void onEvent(Event event) {
            myThreadController.queueEvent(new Runnable() {
                public void run() {
                    requestDelta().info = true;
                    resolve(true);
                    apply();
                }
            });
        }
    };

    private EventListener onWeatherChange = new EventListener() {
        public void onEvent(Event event) {
            requestDelta().weather = true;
            apply();
        }
    };

    public Location(LocationManager manager) {
        myManager = manager;
        IThreadController controller = RsThreadManager.getCurrentThreadController();
        myThreadController = controller != null ? controller : RsSystemContext.geti().mainThreadController;
        manager.onChange.add(onManagerChange);
        weather.onChange.add(onWeatherChange);
    }

    public String getLocationId() {
        return myId;
    }

    /** Shows another location, and dispatches the change. */
    public void setLocationId(String id) {
        if (RsUtil.equal(id, myId)) return;
        myId = id;
        requestDelta().id = true;
        resolve(false);
        apply();
    }

    /** The real id of the location shown. */
    public String getResolvedId() {
        return myResolvedId;
    }

    public LocationInfo getInfo() {
        return LocationInfoCollection.geti().get(myResolvedId);
    }

    public boolean isHome() {
        return ID_HOME.equals(myId) || (myResolvedId != null && myResolvedId.equals(myManager.getHomeId()));
    }

    /** Whether it follows the device's position: "Home" with the geo location on. */
    public boolean isGeoLocation() {
        return ID_HOME.equals(myId) && myManager.isGeoLocationEnabled();
    }

    public GeoLocationInfo getGeoLocationInfo() {
        return myManager.getGeoLocationInfo();
    }

    public LocationManager getLocationManager() {
        return myManager;
    }

    public LocationDelta requestDelta() {
        if (myDelta == null) myDelta = new LocationDelta();
        return myDelta;
    }

    public void apply() {
        LocationDelta delta = myDelta;
        if (delta == null) return;
        myDelta = null;
        onChange.dispatch(new DeltaEvent("change", delta));
    }

    public void dispose() {
        myManager.onChange.remove(onManagerChange);
        weather.dispose();
    }

    /** With managerChange, a new resolved id of Location.ID_HOME marks the home as changed. */
    private void resolve(boolean managerChange) {
        String id = myManager.resolveId(myId);
        if (RsUtil.equal(id, myResolvedId)) return;
        myResolvedId = id;
        requestDelta().info = true;
        if (managerChange && ID_HOME.equals(myId)) myDelta.home = true;
        weather.setLocationId(id);
    }
}
