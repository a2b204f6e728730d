package yo.lib.model.location;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.os.Looper;

import rs.lib.RsSystemContext;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.json.JsonUtil;
import rs.lib.util.RsAndroidUtil;
import rs.lib.util.RsUtil;
import yo.host.model.options.Options;
import yo.lib.model.location.geo.GeoLocationInfo;
import yo.lib.model.location.geo.GeoLocationMonitor;

/**
 * The user's locations: the home location, the selected one (an id or Location.ID_HOME), the
 * list of the user's locations, and the geo location: when it is enabled, "Home" follows the
 * device's position. They are kept in the Options under "locationManager", with the infos of
 * these locations, and read back when it is created (after Options.load()). Setters gather the
 * changes; apply() writes them to the Options and dispatches onChange on the main thread.
 */
public class LocationManager {
    private static final String NODE = "locationManager";

    public final Signal onChange = new Signal();
    private String mySelectedId;
    private String myHomeId;
    private final ArrayList<String> myIds = new ArrayList<>();
    private boolean myIsGeoLocationEnabled;
    private final GeoLocationInfo myGeoLocationInfo = new GeoLocationInfo();
    private GeoLocationMonitor myGeoLocationMonitor;
    private boolean myIsInvalid;

    private EventListener onInfoChange = new EventListener() {
        public void onEvent(Event event) {
            RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
                public void run() {
                    invalidate();
                    apply();
                }
            });
        }
    };

    public LocationManager() {
        JSONObject node = JsonUtil.getJson(Options.geti().getJson(), NODE);
        if (node != null) readJson(node);
        LocationInfoCollection.geti().onChange.add(onInfoChange);
    }

    /** Stops following the location infos' changes. */
    public void dispose() {
        LocationInfoCollection.geti().onChange.remove(onInfoChange);
    }

    public String getSelectedId() {
        return mySelectedId;
    }

    public void setSelectedId(String id) {
        mySelectedId = id;
        invalidate();
    }

    public String getHomeId() {
        return myHomeId;
    }

    public void setHomeId(String id) {
        myHomeId = id;
        invalidate();
    }

    /** The id that "Home" stands for now. */
    public String getSafeHomeId() {
        return resolveId(Location.ID_HOME);
    }

    /** Location.ID_HOME gives the geo location's id when that is on and known, else the home id. */
    public String resolveId(String id) {
        if (!Location.ID_HOME.equals(id)) return id;
        String geoId = getLastGeoLocationId();
        return myIsGeoLocationEnabled && geoId != null ? geoId : myHomeId;
    }

    public ArrayList<String> getIds() {
        return myIds;
    }

    public void clear() {
        myIds.clear();
        invalidate();
    }

    public void add(String id) {
        if (myIds.contains(id)) return;
        myIds.add(id);
        invalidate();
    }

    public boolean have(String id) {
        return myIds.contains(id);
    }

    /** Takes the id off the list; a selection of it moves to "Home". */
    public void remove(String id) {
        myIds.remove(id);
        if (RsUtil.equal(mySelectedId, id)) mySelectedId = Location.ID_HOME;
        invalidate();
    }

    public boolean isGeoLocationEnabled() {
        return myIsGeoLocationEnabled;
    }

    public void setGeoLocationEnabled(boolean enabled) {
        myIsGeoLocationEnabled = enabled;
        invalidate();
    }

    /** Whether Android's location services are on. */
    public boolean isAndroidGeoLocationEnabled() {
        return RsAndroidUtil.isLocationServicesEnabled(RsSystemContext.geti().getContext());
    }

    public GeoLocationInfo getGeoLocationInfo() {
        return myGeoLocationInfo;
    }

    public String getLastGeoLocationId() {
        synchronized (this) {
            return myGeoLocationInfo.getLocationId();
        }
    }

    /** Null when the device can't tell its position. */
    public GeoLocationMonitor getGeoLocationMonitor() {
        return myGeoLocationMonitor;
    }

    public void setGeoLocationMonitor(GeoLocationMonitor monitor) {
        myGeoLocationMonitor = monitor;
    }

    /**
     * Makes the location found at the first launch the home and selects "Home". The geo location
     * is turned on when the location came from the device's position.
     */
    public void addFirstAutoDetectedLocation(LocationInfo info) {
        mySelectedId = Location.ID_HOME;
        if (info != null) {
            LocationInfoCollection.geti().add(info);
            myHomeId = info.getId();
            add(myHomeId);
            myIsGeoLocationEnabled = myHomeId.equals(getLastGeoLocationId());
        }
        invalidate();
    }

    public void invalidate() {
        myIsInvalid = true;
    }

    /** Writes the changes to the Options and dispatches onChange on the main thread. */
    public void apply() {
        synchronized (this) {
            if (!myIsInvalid) return;
            myIsInvalid = false;
            writeJson(JsonUtil.requestEmptyNode(Options.geti().getJson(), NODE));
        }
        Options.geti().invalidate();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onChange.dispatch(new Event("change"));
            return;
        }
        RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
            public void run() {
                onChange.dispatch(new Event("change"));
            }
        });
    }

    private void readJson(JSONObject node) {
        mySelectedId = JsonUtil.getAttribute(node, "selectedId");
        myHomeId = JsonUtil.getAttribute(node, "homeId");
        myIsGeoLocationEnabled = JsonUtil.getBoolean(node, "geoLocationEnabled", false);
        JSONArray ids = node.optJSONArray("ids");
        for (int i = 0; ids != null && i < ids.length(); i++) myIds.add(ids.optString(i));
        JSONObject geo = node.optJSONObject("geoLocation");
        if (geo != null) myGeoLocationInfo.readJson(geo);
        JSONObject infos = node.optJSONObject("infos");
        JSONArray names = infos == null ? null : infos.names();
        for (int i = 0; names != null && i < names.length(); i++) {
            LocationInfoCollection.geti().add(new LocationInfo(infos.optJSONObject(names.optString(i))));
        }
    }

    private void writeJson(JSONObject node) {
        try {
            node.put("selectedId", mySelectedId).put("homeId", myHomeId).put("geoLocationEnabled", myIsGeoLocationEnabled);
            node.put("ids", new JSONArray(myIds)).put("geoLocation", myGeoLocationInfo.toJson());
            JSONObject infos = new JSONObject();
            ArrayList<String> ids = new ArrayList<>(myIds);
            ids.add(myHomeId);
            ids.add(myGeoLocationInfo.getLocationId());
            for (String id : ids) {
                LocationInfo info = LocationInfoCollection.geti().get(id);
                if (info != null) infos.put(id, info.toJson());
            }
            node.put("infos", infos);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
