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
public class a_2 {
    /** The id. */
    public long a;
    /** The year, month (as in Calendar), day, hour and minutes that it rings at. */
    public int b, c, d, e, f;
    public String g;
    public boolean h;
    /** The ringtone URI, or null for the default alarm sound. */
    public String i_3;
    /** The state, as in AlarmStateManager. */
    public int j;
    /** The alarm's id. */
    public long k;

    /** Loads the instance with the id, or returns null. */
    public static a_2 a(ContentResolver resolver, long id) {
        return load(resolver, ContentUris.withAppendedId(AlarmsContract.Instances.CONTENT_URI, id), null, null);
    }

    /** Loads the first instance of the alarm, or returns null. */
    public static a_2 forAlarm(ContentResolver resolver, long alarmId) {
        return load(resolver, AlarmsContract.Instances.CONTENT_URI, "alarm_id = ?",
                new String[] {String.valueOf(alarmId)});
    }

    private static a_2 load(ContentResolver resolver, Uri uri, String selection, String[] args) {
        Cursor cursor = resolver.query(uri, null, selection, args, null);
        if (cursor == null) return null;
        a_2 instance = null;
        if (cursor.moveToFirst()) {
            instance = new a_2();
            instance.a = cursor.getLong(0);
            instance.b = cursor.getInt(1);
            instance.c = cursor.getInt(2);
            instance.d = cursor.getInt(3);
            instance.e = cursor.getInt(4);
            instance.f = cursor.getInt(5);
            instance.g = cursor.getString(6);
            instance.h = cursor.getInt(7) != 0;
            instance.i_3 = cursor.getString(8);
            instance.j = cursor.getInt(9);
            instance.k = cursor.getLong(10);
        }
        cursor.close();
        return instance;
    }

    public Uri getUri() {
        return ContentUris.withAppendedId(AlarmsContract.Instances.CONTENT_URI, a);
    }

    /** The ringing time in milliseconds. */
    public long getTime() {
        Calendar time = Calendar.getInstance();
        time.set(b, c, d, e, f, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time.getTimeInMillis();
    }

    /** Sets the ringing time, to the minute. */
    public void setTime(Calendar time) {
        b = time.get(Calendar.YEAR);
        c = time.get(Calendar.MONTH);
        d = time.get(Calendar.DAY_OF_MONTH);
        e = time.get(Calendar.HOUR_OF_DAY);
        f = time.get(Calendar.MINUTE);
    }

    /** The row's values without the id. */
    public ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put("year", b);
        values.put("month", c);
        values.put("day", d);
        values.put("hour", e);
        values.put("minutes", f);
        values.put("label", g);
        values.put("vibrate", h);
        values.put("ringtone", i_3);
        values.put("alarm_state", j);
        values.put("alarm_id", k);
        return values;
    }
}
