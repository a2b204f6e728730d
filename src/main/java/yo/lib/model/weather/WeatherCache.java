package yo.lib.model.weather;

import java.io.File;

import org.json.JSONObject;

import rs.lib.D;
import rs.lib.event.Event;
import rs.lib.event.Signal;
import rs.lib.json.JsonUtil;

/**
 * The last weather loaded for each location and kind, kept in one JSON file, so the app shows
 * weather before the server answers. Keys are "current/<locationId>" and "forecast/<locationId>".
 */
public class WeatherCache {
    /** Dispatched when the file is too big to read; the cache then starts empty. */
    public Signal onOutOfMemoryError = new Signal();
    public final String path;
    private JSONObject myJson;

    public WeatherCache(File file) {
        path = file.getPath();
    }

    public synchronized JSONObject get(String kind, String locationId) {
        return requestJson().optJSONObject(kind + "/" + locationId);
    }

    /** Keeps the data and writes the file. */
    public synchronized void put(String kind, String locationId, JSONObject json) {
        try {
            requestJson().put(kind + "/" + locationId, json);
            JsonUtil.save(new File(path), myJson);
        } catch (Exception e) {
            D.severe("weather cache not saved, " + e);
        }
    }

    private JSONObject requestJson() {
        if (myJson != null) return myJson;
        myJson = new JSONObject();
        File file = new File(path);
        if (!file.exists()) return myJson;
        try {
            myJson = JsonUtil.load(file);
        } catch (OutOfMemoryError e) {
            D.severe("weather cache too big, " + file.length() + " bytes");
            onOutOfMemoryError.dispatch(new Event("outOfMemoryError"));
        } catch (Exception e) {
            D.severe("weather cache not read, " + e);
        }
        return myJson;
    }
}
