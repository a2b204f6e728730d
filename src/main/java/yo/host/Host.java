package yo.host;

import android.app.Application;

import com.google.android.gms.analytics.d;
import com.google.firebase.analytics.FirebaseAnalytics;

import rs.lib.D;
import rs.lib.RsSystemContext;
import yo.host.model.HostModel;
import yo.host.model.options.Options;
import yo.host.model.options.OptionsDebug;
import yo.lib.model.server.YoServer;
import yo.lib.model.weather.model.Weather;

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
    private d myTracker;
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
            myTracker = new d();
            myModel = new HostModel();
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
    public d getTracker() {
        return myTracker;
    }

    public HostPreloadTask getPreloadTask() {
        return myPreloadTask;
    }
}
