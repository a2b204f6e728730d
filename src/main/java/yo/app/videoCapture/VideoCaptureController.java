/*
 * Runs the video-capture scripts one after another from a fixed list, returning to the first after
 * the last, or runs a single day sweep on demand. It holds the app, the active script and the
 * locale info that scripts read location names from, and it loads bundled weather JSON for them.
 * The constructor selects a fixed location and locale. startScript starts a script only once the
 * location resolves to that id, and otherwise waits for location change events.
 */
package yo.app.videoCapture;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.D;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.json.JsonUtil;
import rs.lib.script.Script;
import rs.lib.util.RsUtil;

import yo.app.App;
import yo.app.ScreenshotLocale;
import yo.lib.model.location.Location;

public class VideoCaptureController {
    private App myApp;
    private Script myScript;
    private Script[] myScripts;
    /**
     * Index of the script that startNextScript will run next; it is reset to 0 once it reaches the
     * array length.
     */
    private int myCurrentScriptIndex;
    public ScreenshotLocale.Info localeInfo;
    private EventListener onLocationChange = new EventListener() {
        public void onEvent(Event e) {
            // The switch is still finishing here, so the script starts on the next GL frame.
            myApp.glThreadController.queueEvent(new Runnable() {
                public void run() {
                    startScript();
                }
            });
        }
    };

    public VideoCaptureController(App app) {
        myApp = app;

        // The life span of the still scenes, stretched by D.slowFactor: a factor of 2 gives 100000
        // ms.
        long stillLifeTimeMs = (long)(50000 * D.slowFactor);
        myScripts = new Script[] {
                new DaySwipeScript(this),
                new TownScript(this),
                new SummerScript(this, stillLifeTimeMs),
                new AutumnScript(this, stillLifeTimeMs),
                new WinterScript(this),
                new AirportScript(this, stillLifeTimeMs),
                new SeasideScript(this, stillLifeTimeMs),
                new OrientalScript(this, stillLifeTimeMs)
        };

        myCurrentScriptIndex = 0;

        // The switch is requested only when the location is not already resolved to this id;
        // startScript waits for the same id.
        if (!RsUtil.equal(myApp.getModel().getLocation().getResolvedId(), "2640729")) {
            myApp.atomicSelectLocation("2640729", true);
        }

        localeInfo = ScreenshotLocale.findInfoForLocale(null);
        ScreenshotLocale.selectLocale(localeInfo);
    }

    /**
     * Cancels any running script first, so only one script drives the model at a time.
     */
    public void startNextScript() {
        if (myScript != null) {
            myScript.cancel();
        }

        if (myCurrentScriptIndex == myScripts.length) {
            myCurrentScriptIndex = 0;
        }

        myScript = myScripts[myCurrentScriptIndex];
        startScript();
        // The index is advanced after starting, so the next call picks the following script.
        myCurrentScriptIndex++;
    }

    /**
     * Starts a new DaySwipeScript rather than the one in the list, and leaves the rotation index
     * unchanged.
     */
    public void startAllTracksRecording() {
        if (myScript != null) {
            myScript.cancel();
        }
        myScript = new DaySwipeScript(this);
        startScript();
    }

    /**
     * The location switch of the constructor is asynchronous, so the script waits for it.
     */
    private void startScript() {
        Location location = myApp.getModel().getLocation();
        // Removing the listener first keeps it from being registered twice when startScript is
        // called again from that listener.
        location.onChange.remove(onLocationChange);
        if (RsUtil.equal(location.getResolvedId(), "2640729")) {
            myScript.start();
        } else {
            // Each later location change calls startScript again through the GL thread, until the
            // id matches.
            location.onChange.add(onLocationChange);
        }
    }

    public JSONObject loadWeatherJson(String name) {
        // For example, "currentFrost" loads "weather/currentFrost.js" from the assets.
        String path = "weather/" + name + ".js";
        JSONObject json = null;
        try {
            json = JsonUtil.loadFromAssets(path);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // IO and JSON errors are only printed above; this check turns any failed load into a
        // RuntimeException that names the path, so callers never receive null.
        if (json == null) {
            throw new RuntimeException("json load error, path: " + path);
        }

        return json;
    }

    public App getApp() { return myApp; }
}
