package yo.lib.model.location.weather;

import java.util.Date;

import org.json.JSONObject;

import android.net.Uri;

import rs.lib.event.Event;
import rs.lib.event.Signal;
import rs.lib.json.JsonUtil;
import rs.lib.task.Task;
import rs.lib.task.TaskEvent;
import rs.lib.time.TimeUtil;
import rs.lib.util.RsUtil;
import yo.lib.model.server.ServerJsonLoadTask;
import yo.lib.model.server.YoServer;
import yo.lib.model.weather.WeatherManager;
import yo.lib.model.weather.WeatherUpdater;

/**
 * One kind of weather, "current" or "forecast", for one location: read from the weather cache,
 * loaded from the server, kept in the cache, and kept up to date by its auto updater. A debug
 * JSON, when set, is shown in place of the loaded one. Work on it on one thread.
 * <p>
 * The server answers {@code <serverScriptUrl>?request=current|forecast&location_id=<id>&time=<now>}
 * with JSON in this form. Times are GMT as "yyyy-MM-ddTHH:mm:ss", temperature in Celsius, wind
 * speed in m/s and its direction in degrees it blows from. Every field of W may be missing.
 * <pre>
 * current:  {"locationId": id, "downloadTime": t, "expireTime": t, "weather": W}
 * forecast: {"locationId": id, "downloadTime": t, "expireTime": t,
 *            "intervals": [W with "start": t and "end": t, ...]}
 * W: {"time": t, "temperature": 12.5,
 *     "sky": {"clouds": "clear|fair|partlyCloudy|mostlyCloudy|overcast", "description": "Light rain",
 *             "precipitation": {"mode": "no|rain|snow", "intensity": "light|regular|heavy"}},
 *     "wind": {"speed": 4, "gusts": 9, "direction": 270 or "variable"}}
 * </pre>
 * After expireTime the data is out of date and is loaded again.
 */
public abstract class CachedWeather {
    public final Signal onChange = new Signal();
    private final String myKind;
    private final WeatherUpdater myAutoUpdater;
    private String myLocationId;
    private JSONObject myJson;
    private JSONObject myDebugJson;
    private Date myExpireTime;
    private ServerJsonLoadTask myLoadTask;

    private Task.OnFinishListener onLoadFinish = new Task.OnFinishListener() {
        public void onFinish(TaskEvent event) {
            ServerJsonLoadTask task = (ServerJsonLoadTask) event.getTask();
            if (task != myLoadTask) return;
            myLoadTask = null;
            if (task.isSuccess()) {
                myJson = task.getJson();
                WeatherManager.geti().getCache().put(myKind, myLocationId, myJson);
                update();
            }
            myAutoUpdater.onLoadFinish(task.isSuccess());
        }
    };

    protected CachedWeather(String kind) {
        myKind = kind;
        myAutoUpdater = new WeatherUpdater(this);
    }

    /** Parses the JSON in effect, null when there is none. */
    protected abstract void readJson(JSONObject json, Date expireTime);

    /** Shows the cached weather of the location, and loads it if it is due. */
    public void setLocationId(String id) {
        if (RsUtil.equal(id, myLocationId)) return;
        cancelLoad();
        myLocationId = id;
        myJson = id == null ? null : WeatherManager.geti().getCache().get(myKind, id);
        update();
        myAutoUpdater.check();
    }

    public void setDebugJson(JSONObject json) {
        myDebugJson = json;
        update();
    }

    /** The debug JSON if set, else the loaded one. */
    public JSONObject getJson() {
        return myDebugJson != null ? myDebugJson : myJson;
    }

    /** True with no data, or once the GMT now is past its expireTime. */
    public boolean isExpired() {
        return myExpireTime == null || TimeUtil.createGmt().after(myExpireTime);
    }

    public boolean isLoading() {
        return myLoadTask != null;
    }

    /** Loads from the server now. While a load runs, force restarts it; otherwise nothing is done. */
    public void reload(boolean force) {
        if (myLoadTask != null && !force) return;
        cancelLoad();
        load();
    }

    /** Starts a load unless one runs. */
    public void load() {
        if (myLocationId == null || myLoadTask != null) return;
        String url = YoServer.geti().getServerScriptUrl() + "?request=" + myKind + "&location_id=" + Uri.encode(myLocationId)
                + "&time=" + Uri.encode(TimeUtil.formatIsoDateAndTime(TimeUtil.createGmt()));
        myLoadTask = new ServerJsonLoadTask(url);
        myLoadTask.onFinishCallback = onLoadFinish;
        myLoadTask.start();
    }

    public void setAutoUpdate(boolean enabled) {
        myAutoUpdater.setEnabled(enabled);
    }

    public WeatherUpdater getAutoUpdater() {
        return myAutoUpdater;
    }

    public void dispose() {
        cancelLoad();
        myAutoUpdater.dispose();
    }

    private void cancelLoad() {
        ServerJsonLoadTask task = myLoadTask;
        myLoadTask = null;
        if (task != null) task.cancel();
    }

    private void update() {
        JSONObject json = getJson();
        myExpireTime = TimeUtil.parseIsoDateAndTime(JsonUtil.getAttribute(json, "expireTime"));
        readJson(json, myExpireTime);
        onChange.dispatch(new Event("change"));
    }
}
