// Stand-in for the DeskClock alarm engine's AlarmInstance.
package com.android.deskclock.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.Calendar;

/**
 * One ringing of an alarm, a row of the provider's instances. The fields follow the instance
 * columns in order.
 */
public class AlarmInstance {
    public long id;
    /** The year, month (as in Calendar), day, hour and minutes that it rings at. */
    public int year, month, day, hour, minutes;
    public String label;
    public boolean vibrate;
    /** The ringtone URI, or null for the default alarm sound. */
    public String ringtone;
    /** The state, as in AlarmStateManager. */
    public int alarmState;
    public long alarmId;

    /** Loads the instance with the id, or returns null. */
    public static AlarmInstance getInstance(ContentResolver resolver, long id) {
        return load(resolver, ContentUris.withAppendedId(AlarmsContract.Instances.CONTENT_URI, id), null, null);
    }

    /** Loads the first instance of the alarm, or returns null. */
    public static AlarmInstance forAlarm(ContentResolver resolver, long alarmId) {
        return load(resolver, AlarmsContract.Instances.CONTENT_URI, "alarm_id = ?",
                new String[] {String.valueOf(alarmId)});
    }

    private static AlarmInstance load(ContentResolver resolver, Uri uri, String selection, String[] args) {
        Cursor cursor = resolver.query(uri, null, selection, args, null);
        if (cursor == null) return null;
        AlarmInstance instance = null;
        if (cursor.moveToFirst()) {
            instance = new AlarmInstance();
            instance.id = cursor.getLong(0);
            instance.year = cursor.getInt(1);
            instance.month = cursor.getInt(2);
            instance.day = cursor.getInt(3);
            instance.hour = cursor.getInt(4);
            instance.minutes = cursor.getInt(5);
            instance.label = cursor.getString(6);
            instance.vibrate = cursor.getInt(7) != 0;
            instance.ringtone = cursor.getString(8);
            instance.alarmState = cursor.getInt(9);
            instance.alarmId = cursor.getLong(10);
        }
        cursor.close();
        return instance;
    }

    public Uri getUri() {
        return ContentUris.withAppendedId(AlarmsContract.Instances.CONTENT_URI, id);
    }

    /** The ringing time in milliseconds. */
    public long getTime() {
        Calendar time = Calendar.getInstance();
        time.set(year, month, day, hour, minutes, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time.getTimeInMillis();
    }

    /** Sets the ringing time, to the minute. */
    public void setTime(Calendar time) {
        year = time.get(Calendar.YEAR);
        month = time.get(Calendar.MONTH);
        day = time.get(Calendar.DAY_OF_MONTH);
        hour = time.get(Calendar.HOUR_OF_DAY);
        minutes = time.get(Calendar.MINUTE);
    }

    /** The row's values without the id. */
    public ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put("year", year);
        values.put("month", month);
        values.put("day", day);
        values.put("hour", hour);
        values.put("minutes", minutes);
        values.put("label", label);
        values.put("vibrate", vibrate);
        values.put("ringtone", ringtone);
        values.put("alarm_state", alarmState);
        values.put("alarm_id", alarmId);
        return values;
    }
}
