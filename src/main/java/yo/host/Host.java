package yo.host;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import rs.lib.D;
import rs.lib.RsSystemContext;
import yo.host.model.HostModel;
import yo.host.model.options.Options;
import yo.host.model.options.OptionsDebug;
import yo.host.notification.NotificationController;
import yo.lib.model.server.YoServer;
import yo.lib.landscape.NativeLandscapes;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.weather.model.Weather;
import yo.lib.stage.YoStage;
import yo.lib.stage.landscape.LandscapeClassLoadTask;
import yo.lib.stage.landscape.LandscapeFileLoadTask;
import yo.lib.stage.landscape.LandscapeInfo;
import yo.lib.stage.landscape.LandscapeLoadTask;
import yo.lib.stage.landscape.picture.PictureFileLoadTask;

/**
 * The app-wide host, which is the app's Application. At process start it sets up the system
 * context and the device profile, loads the options, creates the host model and starts the
 * preload. A failure there is kept in launchException, for the main screen to throw.
 */
public class Host extends Application {
    private static Host ourInstance;

    public static Host geti() {
        return ourInstance;
    }

    public FirebaseAnalytics firebaseAnalytics;
    /** The season shown in place of the real one, or null. */
    public String debugSeasonId;
    /** The weather shown in place of the real one, or null. */
    public Weather debugWeather;
    public Throwable launchException;
    /** Set when the system lacks what the app needs, so the app cannot start. */
    public Exception poorAndroidException;

    private HostModel myModel;
    private Tracker myTracker;
    private HostPreloadTask myPreloadTask;

    @Override
    public void onCreate() {
        super.onCreate();
        ourInstance = this;
        try {
            RsSystemContext.geti().setContext(this);
            if (getFilesDir() == null) {
                poorAndroidException = new Exception("The app's files folder is missing");
            }
            Options.geti().load();
            if (OptionsDebug.getServerUrl() != null) {
                YoServer.geti().setServerUrl(OptionsDebug.getServerUrl());
            }
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            myTracker = new Tracker();
            myModel = new HostModel();
            new NotificationController().start();
            myPreloadTask = new HostPreloadTask();
            myPreloadTask.start();
        } catch (Throwable e) {
            D.severe(e);
            launchException = e;
        }
    }

    public HostModel getModel() {
        return myModel;
    }

    /** The analytics tracker. */
    public Tracker getTracker() {
        return myTracker;
    }

    public HostPreloadTask getPreloadTask() {
        return myPreloadTask;
    }

    /** Loads a cached picture ("picture.<path>"), a landscape file (a path), else a native landscape. */
    public LandscapeLoadTask createLandscapeLoadTask(YoStage stage, String id) {
        if (id.startsWith(LandscapeInfo.PICTURE_ID_PREFIX)) return new PictureFileLoadTask(stage, id);
        if (id.indexOf('/') != -1) return new LandscapeFileLoadTask(stage, id);
        return new LandscapeClassLoadTask(stage, id);
    }

    /** The landscape chosen for the location (an id, maybe Location.ID_HOME), else the default one. */
    public String getLandscapeStringForLocationId(String locationId) {
        LocationInfo info = LocationInfoCollection.geti().get(myModel.getLocationManager().resolveId(locationId));
        String landscape = info != null ? info.getLandscape() : null;
        return landscape != null ? landscape : NativeLandscapes.VILLAGE;
    }
}
