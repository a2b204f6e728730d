/*
 * Serves alarms and alarm instances through content URIs under the authority
 * yo.app.deskclock.provider, and keeps no database of its own. Each call matches the URI against
 * the static matcher and hands the work to a static AlarmsOptionsHelper method. URIs a method does
 * not handle make it throw. Queries tie the returned cursor to the request URI, and each completed
 * write sends a change notification so that open cursors can reload.
 */
package yo.app.alarm;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.android.deskclock.DeskClockLog;

import rs.lib.D;

public class AlarmContentProvider extends ContentProvider {
    private static final String LOG_TAG = "AlarmContentProvider";

    /**
     * Filled once by the static block below. match returns one of the four codes, or NO_MATCH
     * (-1), which every switch sends to its default branch.
     */
    private static final UriMatcher sURLMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * A list URI and a single-row URI for each of the two record kinds.
     */
    private static final int ALARMS = 1;
    private static final int ALARMS_ID = 2;
    private static final int INSTANCES = 3;
    private static final int INSTANCES_ID = 4;

    /**
     * These serve both as the cursor columns, in this order, and as the only keys copied between
     * ContentValues and the stored JSON. A key left out here is neither read nor written.
     */
    public static final String[] ALARM_COLUMNS = new String[]{
            "_id",
            "hour",
            "minutes",
            "daysofweek",
            "enabled",
            "vibrate",
            "label",
            "ringtone",
            "delete_after_use"};

    public static final String[] ALARM_INSTANCE_COLUMNS = new String[]{
            "_id",
            "year",
            "month",
            "day",
            "hour",
            "minutes",
            "label",
            "vibrate",
            "ringtone",
            "alarm_state",
            "alarm_id"};

    /**
     * String.format fills format from args before the tag is added. A placeholder with no matching
     * argument throws from String.format.
     */
    public static void logDebug(String format, Object... args) {
        D.p(String.format("%s : %s ",LOG_TAG, String.format(format, args)));
    }

    static  {
        sURLMatcher.addURI("yo.app.deskclock.provider", "alarms", ALARMS);
        // add a URI for getting a particular alarm by _id
        sURLMatcher.addURI("yo.app.deskclock.provider", "alarms/#", ALARMS_ID);
        sURLMatcher.addURI("yo.app.deskclock.provider", "instances", INSTANCES);
        sURLMatcher.addURI("yo.app.deskclock.provider", "instances/#", INSTANCES_ID);
    }

    @Override
    public boolean onCreate() {
        // No storage is opened here because all work goes through static helper calls, so creation
        // always reports success.
        return true;
    }

    @Override
    public Cursor query(Uri url, String[] projectionIn,
                        String selection, String[] selectionArgs,
                        String sort) {
        // To return a Cursor
        Cursor ret = null;

        // Generate the body of the query
        switch(sURLMatcher.match(url)) {
            // Projection and sort are never used; only the INSTANCES case reads the selection.
            case ALARMS:
                ret = AlarmsOptionsHelper.getAlarms();
                break;
            case ALARMS_ID:
                // The matcher accepts only digits for #, so parseLong gets a digit string here. A
                // number beyond the long range still throws NumberFormatException.
                ret = AlarmsOptionsHelper.getAlarm(Long.parseLong(url.getLastPathSegment()));
                break;
            case INSTANCES:
                ret = AlarmsOptionsHelper.getAlarmInstances(selection, selectionArgs);
                break;
            case INSTANCES_ID:
                ret =  AlarmsOptionsHelper.getAlarmInstance((Long.parseLong(url.getLastPathSegment())));
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + url);
        }

        // Each helper called above builds and returns a MatrixCursor, which is empty when nothing
        // matches. If null does arrive, it is logged and passed on to the caller.
        if (ret == null) {
            DeskClockLog.e("Alarms.query: failed");
        } else {
            // Registers the cursor for change notifications on the request URI, which insert,
            // update and delete send.
            ret.setNotificationUri(getContext().getContentResolver(), url);
        }
        return ret;
    }

    @Override
    public String getType(Uri url)
    {
        switch (sURLMatcher.match(url)) {
            case ALARMS:
                return "vnd.android.cursor.dir/alarms";
            case ALARMS_ID:
                return "vnd.android.cursor.item/alarms";
            case INSTANCES:
                return "vnd.android.cursor.dir/instances";
            case INSTANCES_ID:
                return "vnd.android.cursor.item/instances";
            default:
                throw new IllegalArgumentException("Unknown URL");
        }
    }

    @Override
    public int update(Uri url, ContentValues values, String where,
                      String[] whereArgs) {
        int count = 0;
        long rowId;

        switch (sURLMatcher.match(url)) {
            // Only single-row URIs can be updated. where and whereArgs are not read, and the list
            // URIs fall to the default branch and throw.
            case ALARMS_ID:
                rowId = Long.parseLong(url.getLastPathSegment());
                count = AlarmsOptionsHelper.updateAlarm(rowId,  values);
                break;
            case INSTANCES_ID:
                rowId = Long.parseLong(url.getLastPathSegment());
                count = AlarmsOptionsHelper.updateAlarmInstance(rowId, values);
                break;
            default:
                throw new UnsupportedOperationException("Cannot update URL: " + url);
        }

        // Observers are notified even when count is 0, for example when no record has that id.
        getContext().getContentResolver().notifyChange(url, null);
        return count;
    }

    @Override
    public Uri insert(Uri url, ContentValues values) {
        // Insert into db
        long rowId;
        switch (sURLMatcher.match(url)) {
            case ALARMS:
                // When the helper hits a JSON error it returns -1, and that value is appended to
                // the URI like any other id.
                rowId = AlarmsOptionsHelper.insertAlarm(values);
                break;
            case INSTANCES:
                rowId = AlarmsOptionsHelper.insertAlarmInstance(values);
                break;
            default:
                throw new IllegalArgumentException("Cannot insert from URL: " + url);
        }

        // Construct and return the URI of the newly inserted row.
        Uri newRow = ContentUris.withAppendedId(url, rowId);
        // The notification goes to the new row's URI, such as .../alarms/12 for row 12, not to the
        // list URI that was called.
        getContext().getContentResolver().notifyChange(newRow, null);
        return newRow;
    }

    @Override
    public int delete(Uri url, String where, String[] whereArgs) {
        int count = 0;
        long rowId;
        switch (sURLMatcher.match(url)) {
            case ALARMS:
            case INSTANCES:
                // Bulk deletion is not supported; nothing is removed
                break;
            case ALARMS_ID:
                rowId = Long.parseLong(url.getLastPathSegment());
                count = AlarmsOptionsHelper.deleteAlarm(rowId);
                break;
            case INSTANCES_ID:
                rowId = Long.parseLong(url.getLastPathSegment());
                count = AlarmsOptionsHelper.deleteAlarmInstance(rowId);
                break;
            default:
                throw new IllegalArgumentException("Cannot delete from URL: " + url);
        }
        // A notification is sent for every matched URI, including the list URIs, where count stays
        // 0.
        getContext().getContentResolver().notifyChange(url, null);
        return count;
    }
}
