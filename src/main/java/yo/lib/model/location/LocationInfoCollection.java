package yo.lib.model.location;

import java.util.HashMap;

import rs.lib.event.Signal;

/**
 * The infos of all the locations known to the app, by id. onChange carries a DeltaEvent whose
 * delta is the LocationInfo that was applied.
 */
public class LocationInfoCollection {
    private static LocationInfoCollection ourInstance;

    public static synchronized LocationInfoCollection geti() {
        if (ourInstance == null) {
            ourInstance = new LocationInfoCollection();
        }
        return ourInstance;
    }

    public final Signal onChange = new Signal();
    private final HashMap<String, LocationInfo> myInfos = new HashMap<>();

    public synchronized LocationInfo get(String id) {
        return id == null ? null : myInfos.get(id);
    }

    /** Keeps the info unless one with its id is known already, and gives the one kept. */
    public synchronized LocationInfo add(LocationInfo info) {
        LocationInfo known = myInfos.get(info.getId());
        if (known != null) return known;
        myInfos.put(info.getId(), info);
        return info;
    }
}
