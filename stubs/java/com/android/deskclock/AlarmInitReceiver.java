// Stand-in for the DeskClock alarm engine's AlarmInitReceiver.
package com.android.deskclock;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.android.deskclock.alarms.AlarmStateManager;
import com.android.deskclock.provider.AlarmsContract;
import com.android.deskclock.provider.AlarmInstance;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

/**
 * Arms the alarms in AlarmManager: when the app starts, after each change to the alarms, when the
 * device boots and when the time or the time zone is set. On boot, the rings missed are dismissed.
 */
public class AlarmInitReceiver extends BroadcastReceiver {
    /** After a restart nothing rings, so an instance that had fired is missed, and dismissed. */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            ContentResolver resolver = context.getContentResolver();
            ArrayList<AlarmInstance> missed = new ArrayList<>();
            Cursor cursor = resolver.query(AlarmsContract.Instances.CONTENT_URI, null, null, null, null);
            while (cursor.moveToNext()) {
                AlarmInstance instance = AlarmInstance.getInstance(resolver, cursor.getLong(0));
                if (instance.alarmState == AlarmStateManager.FIRED) missed.add(instance);
            }
            cursor.close();
            for (AlarmInstance instance : missed) AlarmStateManager.dismiss(context, instance);
        }
        armAlarms(context);
    }

    /**
     * Gives each enabled alarm an instance at its next time, and schedules the instances that
     * have not fired yet. An instance that has not rung yet follows its alarm as the alarm is now,
     * in the current time zone. The instances of alarms that are off or gone are cancelled and
     * deleted.
     */
    public static void armAlarms(Context context) {
        ContentResolver resolver = context.getContentResolver();
        Cursor alarm = resolver.query(AlarmsContract.Alarms.CONTENT_URI, null, null, null, null);
        if (alarm == null) return;
        HashSet<Long> enabled = new HashSet<>();
        while (alarm.moveToNext()) {
            if (alarm.getInt(4) == 0) continue;
            enabled.add(alarm.getLong(0));
            AlarmInstance instance = AlarmInstance.forAlarm(resolver, alarm.getLong(0));
            boolean isNew = instance == null;
            if (isNew) {
                instance = new AlarmInstance();
            }
            if (instance.alarmState < AlarmStateManager.SNOOZED) {
                ContentValues before = instance.toValues();
                instance.setTime(getNextTime(alarm.getInt(1), alarm.getInt(2), alarm.getInt(3)));
                instance.label = alarm.getString(6);
                instance.vibrate = alarm.getInt(5) != 0;
                instance.ringtone = alarm.getString(7);
                instance.alarmId = alarm.getLong(0);
                if (isNew) {
                    instance.id = ContentUris.parseId(resolver.insert(AlarmsContract.Instances.CONTENT_URI, instance.toValues()));
                } else if (!before.equals(instance.toValues())) {
                    resolver.update(instance.getUri(), instance.toValues(), null, null);
                }
            }
            if (instance.alarmState < AlarmStateManager.FIRED) {
                AlarmStateManager.schedule(context, instance);
            }
        }
        alarm.close();
        Cursor cursor = resolver.query(AlarmsContract.Instances.CONTENT_URI, null, null, null, null);
        while (cursor.moveToNext()) {
            if (enabled.contains(cursor.getLong(10))) continue;
            AlarmInstance instance = AlarmInstance.getInstance(resolver, cursor.getLong(0));
            AlarmStateManager.cancel(context, instance);
            resolver.delete(instance.getUri(), null, null);
        }
        cursor.close();
    }

    /** The days are bits from Monday (bit 0) to Sunday (bit 6); no day means once. */
    private static Calendar getNextTime(int hour, int minutes, int days) {
        Calendar time = Calendar.getInstance();
        long now = time.getTimeInMillis();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minutes);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        if (time.getTimeInMillis() <= now) {
            time.add(Calendar.DAY_OF_YEAR, 1);
        }
        while (days != 0 && (days & 1 << (time.get(Calendar.DAY_OF_WEEK) + 5) % 7) == 0) {
            time.add(Calendar.DAY_OF_YEAR, 1);
        }
        return time;
    }
}
