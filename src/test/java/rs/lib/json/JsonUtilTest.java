package rs.lib.json;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.lib.RsSystemContext;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void pathsDefaultsAndSaveLoad() throws Exception {
        JSONObject json = new JSONObject("{\"alarmClock\":{\"alarms\":{\"a1\":{\"enabled\":1}}}}");
        JSONObject alarms = JsonUtil.getJson(json, "alarmClock/alarms");
        assertEquals(1, JsonUtil.getInt(JsonUtil.getJson(alarms, "a1"), "enabled"));
        assertNull(JsonUtil.getJson(json, "alarmClock/missing/deeper"));
        assertNull(JsonUtil.getJson(null, "a"));

        JSONObject parallax = JsonUtil.getJson(json, "general/parallax", true);
        JsonUtil.setAttribute(parallax, "enabled", false);
        assertFalse(JsonUtil.getBoolean(JsonUtil.getJson(json, "general/parallax"), "enabled", true));
        assertTrue(JsonUtil.getBoolean(json, "absent", true));
        assertEquals(-1, JsonUtil.getInt(json, "absent", -1));
        assertNull(JsonUtil.getAttribute(json, "absent"));
        assertEquals("x", JsonUtil.getAttribute(null, "absent", "x"));

        JSONObject range = JsonUtil.requestEmptyNode(json, "range");
        JsonUtil.setAttribute(range, "min", 0.25f);
        JsonUtil.setAttribute(range, "max", Float.NaN);
        JsonUtil.setAttribute(range, "name", "r");
        JsonUtil.setAttribute(range, "name", (String) null);

        File file = tmp.newFile("a.json");
        JsonUtil.save(file, json);
        JSONObject loaded = JsonUtil.load(file);
        assertEquals(0.25f, JsonUtil.getFloat(JsonUtil.getJson(loaded, "range"), "min"), 0);
        assertTrue(Float.isNaN(JsonUtil.getFloat(JsonUtil.getJson(loaded, "range"), "max")));
        assertEquals("{}", JsonUtil.format(JsonUtil.requestEmptyNode(loaded, "range")));
    }

    @Test
    public void loadErrors() throws Exception {
        RsSystemContext.geti().setContext(RuntimeEnvironment.getApplication());
        try {
            JsonUtil.load(new File(tmp.getRoot(), "missing.json"));
            fail();
        } catch (IOException e) {
        }
        File bad = tmp.newFile("bad.json");
        FileOutputStream out = new FileOutputStream(bad);
        out.write("{\"a\":".getBytes());
        out.close();
        try {
            JsonUtil.load(bad);
            fail();
        } catch (JSONException e) {
        }
        try {
            JsonUtil.loadFromAssets("lang/missing.js");
            fail();
        } catch (IOException e) {
        }
        JsonDiskLoadTask task = new JsonDiskLoadTask("lang/ru.js", true);
        task.start();
        assertTrue(task.isSuccess());
        assertEquals("О программе", task.getJson().getString("About"));
        task = new JsonDiskLoadTask(bad.getPath(), false);
        task.start();
        assertTrue(task.getError() instanceof JSONException);
    }
}
