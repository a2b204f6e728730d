package yo.host.model;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

import yo.app.BuildConfig;
import yo.host.Host;
import yo.lib.YoLibrary;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.lib.stage.landscape.LandscapeInfo;
import yo.lib.ui.weather.WeatherIconPicker;

/**
 * The app-wide model: the edition, the store links, the licence and the locations.
 */
public class HostModel {
    public enum Edition {FREE, UNLIMITED}

    public enum Store {PLAY, AMAZON, BETA}

    /** The edition in force, that of the build; a test may set it as another build would. */
    public static Edition EDITION = Version.EDITION;
    /** Leaves out the offers to rate the app in its store. */
    public static final boolean AVOID_STORE_LINKING = false;
    /** Leaves out the ads of the free edition. */
    public static final boolean DEBUG_SKIP_ADVERTISING = false;

    private final LicenseManager myLicenseManager = new LicenseManager();
    private final LocationManager myLocationManager = new LocationManager();
    private final WeatherIconPicker myWeatherIconPicker = new WeatherIconPicker();
    private final FavoriteLandscapes myFavoriteLandscapes = new FavoriteLandscapes();

    public HostModel() {
        myLocationManager.setGeoLocationMonitor(new GoogleGeoLocationMonitor(myLocationManager));
    }

    public static boolean isFree() {
        return EDITION == Edition.FREE;
    }

    public static String getHockeyAppId() {
        return isFree() ? "5e0c3d1a7b2f4e6c9a8d1f3b2c4e6a70" : "9b1d2e3f4a5c6d7e8f9a0b1c2d3e4f51";
    }

    /** The store page of this app, where the user rates it. */
    public static String getProductRatePageUrl() {
        return getStorePageUrl(BuildConfig.APPLICATION_ID);
    }

    public static String getUnlimitedStorePageUrl() {
        return getStorePageUrl("yo.app");
    }

    private static String getStorePageUrl(String packageName) {
        if (Version.STORE == Store.AMAZON) return "amzn://apps/android?p=" + packageName;
        return "market://details?id=" + packageName;
    }

    public LicenseManager getLicenseManager() {
        return myLicenseManager;
    }

    public LocationManager getLocationManager() {
        return myLocationManager;
    }

    public WeatherIconPicker getWeatherIconPicker() {
        return myWeatherIconPicker;
    }

    /** The landscape of the location (an id, maybe Location.ID_HOME), else the default one. */
    public String getResolvedLandscapeStringForLocationId(String locationId) {
        return Host.geti().getLandscapeStringForLocationId(locationId);
    }

    public FavoriteLandscapes getFavoriteLandscapes() {
        return myFavoriteLandscapes;
    }

    /** Deletes the cached picture of a "picture.<name>" landscape. */
    public static void deletePictureLandscape(String landscapeId) {
        File dir = new File(Environment.getExternalStorageDirectory() + "/" + YoLibrary.landscapePictureCacheExternalStoragePath + "/" + landscapeId.substring(LandscapeInfo.PICTURE_ID_PREFIX.length()));
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) file.delete();
        }
        dir.delete();
    }

    /**
     * The user's favorite landscapes: those chosen for the locations in the list.
     */
    public class FavoriteLandscapes {
        public ArrayList<String> getIds() {
            ArrayList<String> ids = new ArrayList<>();
            for (String id : myLocationManager.getIds()) {
                LocationInfo info = LocationInfoCollection.geti().get(id);
                String landscape = info != null ? info.getLandscape() : null;
                if (landscape != null && !ids.contains(landscape)) ids.add(landscape);
            }
            return ids;
        }
    }
}
