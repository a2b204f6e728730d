/*
 * Converts the provider's rows to and from JSON records held by OptionsAlarmClock. Reads copy each
 * listed column of each record into a MatrixCursor row, in the provider's column order. For
 * instances, a row is kept only if the record fits a small selection parser built on QueryHelper.
 * Writes copy the listed ContentValues keys into a JSON object and set its _id. The object then
 * goes back to OptionsAlarmClock, whose result is returned as the count or the new id. JSON errors
 * are printed and become a partial cursor, 0, or -1.
 */
package yo.app.alarm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yo.host.model.options.OptionsAlarmClock;

public class AlarmsOptionsHelper {
    /**
     * The cursor is created before any JSON is read. After a failure it is still returned, holding
     * the rows added before the exception.
     */
    public static Cursor getAlarms() {
        MatrixCursor cursor = new MatrixCursor(AlarmContentProvider.ALARM_COLUMNS);
        try {
            getAlarms(cursor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cursor;
    }

    private static void getAlarms(MatrixCursor cursor) throws JSONException {
        JSONArray alarmsArray = OptionsAlarmClock.getAlarms();
        AlarmContentProvider.logDebug("getAlarms: record count=%d", alarmsArray.length());
        for (int i = 0; i < alarmsArray.length(); i++) {
            // getJSONObject throws if an entry is not an object, and that ends the loop.
            JSONObject jsonObject = alarmsArray.getJSONObject(i);
            Object[] row = new Object[AlarmContentProvider.ALARM_COLUMNS.length];
            fillRowValuesWithJsonObject(row, jsonObject, AlarmContentProvider.ALARM_COLUMNS);
            cursor.addRow(row);
        }
    }

    public static Cursor getAlarm(long id) {
        AlarmContentProvider.logDebug("getAlarm: alarmId=%d", id);
        MatrixCursor cursor = new MatrixCursor(AlarmContentProvider.ALARM_COLUMNS);
        try {
            getAlarm(cursor, id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cursor;
    }

    private static void getAlarm(MatrixCursor cursor, long id) throws JSONException {
        // With no alarm for this id, the cursor stays empty, so a single-row query yields zero or
        // one row.
        JSONObject jsonObject = OptionsAlarmClock.getAlarm(id);
        if (jsonObject == null) {
            AlarmContentProvider.logDebug("getAlarms: NO such alarm found");
        } else {
            Object[] row = new Object[AlarmContentProvider.ALARM_COLUMNS.length];
            fillRowValuesWithJsonObject(row, jsonObject, AlarmContentProvider.ALARM_COLUMNS);
            cursor.addRow(row);
        }
    }

    public static int updateAlarm(long id, ContentValues values) {
        JSONObject jsonObject = OptionsAlarmClock.getAlarm(id);
        if (jsonObject == null) {
            AlarmContentProvider.logDebug("updateAlarm: NO such alarm found");
            return 0;
        }
        try {
            // Changes the stored object in place, and only for the keys present in values. Columns
            // that values lacks keep their old contents.
            fillJSONWithContentValues(jsonObject, values, AlarmContentProvider.ALARM_COLUMNS);
            // _id is a listed column, so values could carry one. Writing id back afterwards keeps
            // the record's id equal to the one in the URI.
            jsonObject.put("_id", id);
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
        return OptionsAlarmClock.updateAlarm(id, jsonObject);
    }

    public static long insertAlarm(ContentValues values) {
        JSONObject jsonObject = new JSONObject();
        try {
            fillJSONWithContentValues(jsonObject, values, AlarmContentProvider.ALARM_COLUMNS);
            // Set after the copy, so any _id in values is replaced by the next id.
            jsonObject.put("_id", OptionsAlarmClock.getNextAlarmId());
        } catch (JSONException e) {
            e.printStackTrace();
            // -1 marks failure. On success, the value addAlarm returns becomes the new row id.
            return -1;
        }
        return OptionsAlarmClock.addAlarm(jsonObject);
    }


    public static Cursor getAlarmInstances(String selection, String[] selectionArgs) {
        MatrixCursor cursor = new MatrixCursor(AlarmContentProvider.ALARM_INSTANCE_COLUMNS);
        try {
            getAlarmInstances(cursor, selection, selectionArgs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * row[i] is filled from the key columns[i], so row must be at least as long as columns.
     */
    private static void fillRowValuesWithJsonObject(Object[] row, JSONObject jsonObject, String[] columns) throws JSONException {
        for (int i = 0;i < columns.length; ++i) {
            if (columns[i].equalsIgnoreCase("ringtone")) {
                // isNull is true for a missing key and for JSON null, and either gives a null
                // cell. getString turns any other value into text.
                if (jsonObject.isNull("ringtone")) {
                    row[i] = null;
                } else {
                    row[i] = jsonObject.getString("ringtone");
                }
            } else {
                // Every other column must exist in the record. get throws JSONException for a
                // missing key, which stops the whole read at this record.
                row[i] = jsonObject.get(columns[i]);
            }
        }
    }

    private static void getAlarmInstances(MatrixCursor cursor, String selection, String[] args) throws JSONException {
        JSONArray alarmInstances = OptionsAlarmClock.getAlarmInstances();
        AlarmContentProvider.logDebug("getAlarmInstances: record count=%d", alarmInstances.length());
        for (int i = 0; i < alarmInstances.length(); i++) {
            JSONObject jsonAlarmInstance = alarmInstances.getJSONObject(i);
            // Records that fail the selection are skipped before any row is built.
            if (isAlarmInstanceFitsSelection(jsonAlarmInstance, selection, args)) {
                Object[] row = new Object[AlarmContentProvider.ALARM_INSTANCE_COLUMNS.length];
                fillRowValuesWithJsonObject(row, jsonAlarmInstance, AlarmContentProvider.ALARM_INSTANCE_COLUMNS);
                cursor.addRow(row);
            }
        }
    }

    public static void getAlarmInstance(MatrixCursor cursor, long id) throws JSONException {
        JSONObject jsonObject = OptionsAlarmClock.getAlarmInstance(id);
        // A missing id leaves the cursor unchanged, so at most one row is added.
        if (jsonObject == null) {
            AlarmContentProvider.logDebug("getAlarmInstance: NO such alarm instance found");
        } else {
            Object[] row = new Object[AlarmContentProvider.ALARM_INSTANCE_COLUMNS.length];
            fillRowValuesWithJsonObject(row, jsonObject, AlarmContentProvider.ALARM_INSTANCE_COLUMNS);
            cursor.addRow(row);
        }
    }

    /**
     * A null or empty selection matches every instance. Otherwise an instance matches if "alarm_id
     * = N" equals its alarm_id, or if its alarm_state is below N in "alarm_state < N". For
     * example, "alarm_state<5" keeps states 0 to 4. A selection naming neither condition matches
     * nothing. A "?" value is taken from args, and a non-numeric value throws
     * NumberFormatException out of the query.
     */
    private static boolean isAlarmInstanceFitsSelection(JSONObject jsonAlarmInstance, String selection, String[] args) {
        if (TextUtils.isEmpty(selection)) return true;
        // Finds the first alarm_id condition written with "=". -1 means there is none, so the
        // alarm_state test decides.
        int index = QueryHelper.getColumnIndex(selection, "alarm_id", "=");
        if (index != -1) {
            // The value list comes from the same pattern as the column list, so index pairs this
            // value with its column.
            long alarmId = Long.parseLong(QueryHelper.parseValues(selection, "=", args).get(index));
            try {
                if (jsonAlarmInstance.getLong("alarm_id") == alarmId) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        index = QueryHelper.getColumnIndex(selection, "alarm_state", "<");
        if (index != -1) {
            // For "alarm_id=? AND alarm_state<?" with args ["7", "5"], the second "?" has one "?"
            // before it, so it takes args[1] and alarmState is 5.
            int alarmState = Integer.parseInt(QueryHelper.parseValues(selection, "<", args).get(index));
            try {
                if (jsonAlarmInstance.getInt("alarm_state") < alarmState) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * A missing id or a JSON error gives an empty cursor rather than null.
     */
    public static Cursor getAlarmInstance(long id) {
        AlarmContentProvider.logDebug("getAlarmInstance: instanceId=%d", id);
        MatrixCursor cursor = new MatrixCursor(AlarmContentProvider.ALARM_INSTANCE_COLUMNS);
        try {
            getAlarmInstance(cursor, id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cursor;
    }

    public static long insertAlarmInstance(ContentValues values) {
        JSONObject jsonObject = new JSONObject();
        try {
            fillJSONWithContentValues(jsonObject, values, AlarmContentProvider.ALARM_INSTANCE_COLUMNS);
            // Set after the copy, so any _id in values is replaced.
            jsonObject.put("_id", OptionsAlarmClock.getNextAlarmInstanceId());
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
        return OptionsAlarmClock.addAlarmInstance(jsonObject);
    }

    public static int updateAlarmInstance(long rowId, ContentValues values) {
        JSONObject jsonObject = OptionsAlarmClock.getAlarmInstance(rowId);
        if (jsonObject == null) {
            AlarmContentProvider.logDebug("updateAlarmInstance: NO such instance found");
            return 0;
        }

        try {
            fillJSONWithContentValues(jsonObject, values, AlarmContentProvider.ALARM_INSTANCE_COLUMNS);
            // Rewritten after the copy so that values cannot change the record's id.
            jsonObject.put("_id", rowId);
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
        return OptionsAlarmClock.updateAlarmInstance(rowId, jsonObject);
    }

    /**
     * Only the listed columns that values holds are written, and a null value removes the key.
     * Booleans are stored as 1 or 0, for example enabled=true becomes 1, so reads return integers.
     */
    private static JSONObject fillJSONWithContentValues(JSONObject jsonObject, ContentValues values, String[] columns) throws JSONException {
        for (String column: columns) {
            if (!values.containsKey(column)) continue;
            Object value = values.get(column);
            if (value instanceof Boolean) {
                // This branch is reached only for a non-null Boolean, so unboxing the result
                // cannot fail.
                jsonObject.put(column, values.getAsBoolean(column) ? 1 : 0);
            } else {
                // Other values are stored with their own types. For example, hour passed as "7"
                // stays a string in the record.
                jsonObject.put(column, values.get(column));
            }
        }
        return jsonObject;
    }

    public static int deleteAlarm(long id) {
        // Returns the count that OptionsAlarmClock reports. No existence check is made here.
        return OptionsAlarmClock.deleteAlarm(id);
    }

    public static int deleteAlarmInstance(long id) {
        return OptionsAlarmClock.deleteAlarmInstance(id);
    }
}
