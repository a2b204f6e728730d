package rs.lib.json;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.RsSystemContext;

/**
 * Reads, writes, loads and saves JSON objects. Getters take a null object and give the default.
 */
public class JsonUtil {

    public static JSONObject load(File file) throws IOException, JSONException {
        InputStream in = new FileInputStream(file);
        try {
            return load(in);
        } finally {
            in.close();
        }
    }

    /**
     * Reads the stream to its end and leaves it open, so a zip entry may be read.
     */
    public static JSONObject load(InputStream in) throws IOException, JSONException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new JSONObject(out.toString("UTF-8"));
    }

    public static JSONObject loadFromAssets(String path) throws IOException, JSONException {
        InputStream in = RsSystemContext.geti().getContext().getAssets().open(path);
        try {
            return load(in);
        } finally {
            in.close();
        }
    }

    public static void save(File file, JSONObject json) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(format(json).getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /**
     * Writes and flushes, and leaves the stream open, so a zip entry may be written.
     */
    public static void save(OutputStream out, JSONObject json) {
        try {
            out.write(format(json).getBytes("UTF-8"));
            out.flush();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static String format(JSONObject json) {
        return json.toString();
    }

    /** Indented by two spaces. */
    public static String formatForHuman(JSONObject json) {
        try {
            return json.toString(2);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public static Object get(JSONArray array, int i) {
        return array.opt(i);
    }

    /**
     * The object at a path of names such as "a/b", or null if a step is missing.
     */
    public static JSONObject getJson(JSONObject json, String path) {
        return getJson(json, path, false);
    }

    /**
     * With create set, the missing steps of the path are added as empty objects.
     */
    public static JSONObject getJson(JSONObject json, String path, boolean create) {
        for (String name : path.split("/")) {
            if (json == null) return null;
            JSONObject child = json.optJSONObject(name);
            if (child == null && create) {
                child = new JSONObject();
                put(json, name, child);
            }
            json = child;
        }
        return json;
    }

    /** Puts a new empty object under the name, in place of any old one. */
    public static JSONObject requestEmptyNode(JSONObject json, String name) {
        JSONObject node = new JSONObject();
        put(json, name, node);
        return node;
    }

    public static String getAttribute(JSONObject json, String key) {
        return getAttribute(json, key, null);
    }

    /** Any value is given as text. */
    public static String getAttribute(JSONObject json, String key, String def) {
        Object v = json == null ? null : json.opt(key);
        return v == null || v == JSONObject.NULL ? def : v.toString();
    }

    /** Reads true and false as values or as text. */
    public static boolean getBoolean(JSONObject json, String key, boolean def) {
        return json == null ? def : json.optBoolean(key, def);
    }

    public static int getInt(JSONObject json, String key) {
        return getInt(json, key, 0);
    }

    /** Reads numbers and numeric text. */
    public static int getInt(JSONObject json, String key, int def) {
        return json == null ? def : json.optInt(key, def);
    }

    /** NaN when the value is missing. */
    public static float getFloat(JSONObject json, String key) {
        return json == null ? Float.NaN : (float) json.optDouble(key, Float.NaN);
    }

    /** A null value removes the key. */
    public static void setAttribute(JSONObject json, String key, String value) {
        put(json, key, value);
    }

    public static void setAttribute(JSONObject json, String key, boolean value) {
        put(json, key, value);
    }

    public static void setAttribute(JSONObject json, String key, int value) {
        put(json, key, value);
    }

    /** NaN removes the key, since JSON has no NaN. */
    public static void setAttribute(JSONObject json, String key, float value) {
        put(json, key, Float.isNaN(value) ? null : Float.valueOf(value));
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
