/*
 * Keeps alarms and their instances as JSON rows inside the shared Options tree, each found by a
 * linear scan on its "_id". Both sets of public methods call the same private helpers with the
 * array name. The helpers that change rows are synchronized on the class and end with save(), so
 * the file is written before they return. add() stores the row as given and returns its "_id",
 * which reads as 0 when the row has none, so the id must already be in the row.
 */
package yo.host.model.options;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.json.JsonUtil;

/**
 * The alarm clock's rows, under the "alarmClock" node of Options: "alarms" and "instances" are
 * arrays of row objects, each with its "_id". Every change is saved at once, since the alarm
 * content provider has no later apply().
 */
public class OptionsAlarmClock {
    private static final String ALARMS = "alarms";
    private static final String INSTANCES = "instances";

    /** The stored array, or an empty one that is not stored. */
    public static JSONArray getAlarms() {
        return getRows(ALARMS, false);
    }

    public static JSONObject getAlarm(long id) {
        return getRow(ALARMS, id);
    }

    public static long getNextAlarmId() {
        return nextId("nextAlarmId");
    }

    /** Returns the row's id. */
    public static long addAlarm(JSONObject json) {
        return add(ALARMS, json);
    }

    /** Returns the count of rows changed. */
    public static int updateAlarm(long id, JSONObject json) {
        return update(ALARMS, id, json);
    }

    /** Returns the count of rows deleted. */
    public static int deleteAlarm(long id) {
        return update(ALARMS, id, null);
    }

    public static JSONArray getAlarmInstances() {
        return getRows(INSTANCES, false);
    }

    public static JSONObject getAlarmInstance(long id) {
        return getRow(INSTANCES, id);
    }

    public static long getNextAlarmInstanceId() {
        return nextId("nextInstanceId");
    }

    public static long addAlarmInstance(JSONObject json) {
        return add(INSTANCES, json);
    }

    public static int updateAlarmInstance(long id, JSONObject json) {
        return update(INSTANCES, id, json);
    }

    public static int deleteAlarmInstance(long id) {
        return update(INSTANCES, id, null);
    }

    /**
     * The counter starts at 1 when it is absent: the first call returns 1 and stores 2. The new
     * counter is saved before the id is handed out.
     */
    private static synchronized long nextId(String key) {
        JSONObject node = getNode(true);
        long id = node.optLong(key, 1);
        put(node, key, id + 1);
        save();
        return id;
    }

    private static synchronized long add(String name, JSONObject json) {
        // Creating here means the first add also makes the "alarmClock" node and its array.
        getRows(name, true).put(json);
        save();
        return json.optLong("_id");
    }

    /** A null json deletes the row. */
    private static synchronized int update(String name, long id, JSONObject json) {
        // Without creating, a missing node or array gives an empty array that is not stored, so
        // the loop finds nothing and 0 is returned.
        JSONArray rows = getRows(name, false);
        for (int i = 0; i < rows.length(); i++) {
            // Only the first row with the id is changed or removed; a later duplicate stays.
            if (rows.optJSONObject(i).optLong("_id") != id) continue;
            if (json == null) {
                rows.remove(i);
            } else {
                // The given object replaces the whole row; no fields are merged.
                put(rows, i, json);
            }
            save();
            return 1;
        }
        return 0;
    }

    private static synchronized JSONObject getRow(String name, long id) {
        JSONArray rows = getRows(name, false);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row.optLong("_id") == id) return row;
        }
        return null;
    }

    private static JSONArray getRows(String name, boolean createIfNull) {
        JSONObject node = getNode(createIfNull);
        // The node is null here only when it is missing and createIfNull is false.
        JSONArray rows = node == null ? null : node.optJSONArray(name);
        if (rows == null) {
            rows = new JSONArray();
            if (createIfNull) put(node, name, rows);
        }
        return rows;
    }

    private static JSONObject getNode(boolean createIfNull) {
        return JsonUtil.getJson(Options.geti().getJson(), "alarmClock", createIfNull);
    }

    /**
     * Wraps JSONException as an unchecked exception, so callers need no throws clause.
     */
    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private static void put(JSONArray array, int i, Object value) {
        try {
            array.put(i, value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private static void save() {
        // invalidate() comes first so that apply() does not return early on an unchanged tree.
        // apply() then writes the file on this thread, and queues onChange to the main thread when
        // called from elsewhere.
        Options.geti().invalidate();
        Options.geti().apply();
    }
}
