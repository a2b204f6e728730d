/*
 * A lazily created singleton that owns the one WeatherCache, so every CachedWeather reads and
 * writes the same file.
 */
package yo.lib.model.weather;

import java.io.File;

import rs.lib.RsSystemContext;

/**
 * Holds the weather cache, the file weatherCache.json in the app's files folder.
 */
public class WeatherManager {
    private static WeatherManager ourInstance;

    /**
     * Synchronized so that two threads calling it first at once can't create two managers, and
     * with them two caches on the same file.
     */
    public static synchronized WeatherManager geti() {
        if (ourInstance == null) {
            ourInstance = new WeatherManager();
        }
        return ourInstance;
    }

    private final WeatherCache myCache;

    private WeatherManager() {
        myCache = new WeatherCache(new File(RsSystemContext.geti().getContext().getFilesDir(), "weatherCache.json"));
    }

    public WeatherCache getCache() {
        return myCache;
    }
}
