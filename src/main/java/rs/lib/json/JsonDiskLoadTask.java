package rs.lib.json;

import java.io.File;

import org.json.JSONObject;

import rs.lib.task.Task;

/**
 * Loads a JSON object from the app's assets or from a file. The task ends with an error when the
 * file is missing or malformed.
 */
public class JsonDiskLoadTask extends Task {
    private String myPath;
    private boolean myIsAssetsPath;
    private JSONObject myJson;

    public JsonDiskLoadTask(String path, boolean isAssetsPath) {
        myPath = path;
        myIsAssetsPath = isAssetsPath;
        setName("JsonDiskLoadTask, path=" + path);
    }

    @Override
    protected void doStart() {
        try {
            myJson = myIsAssetsPath ? JsonUtil.loadFromAssets(myPath) : JsonUtil.load(new File(myPath));
        } catch (Exception e) {
            errorFinish(e);
            return;
        }
        done();
    }

    public JSONObject getJson() {
        return myJson;
    }
}
