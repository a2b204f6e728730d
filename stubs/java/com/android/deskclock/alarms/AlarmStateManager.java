// Stand-in for the DeskClock alarm engine's AlarmStateManager.
package com.android.deskclock.alarms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.android.deskclock.AlarmInitReceiver;
import com.android.deskclock.provider.AlarmsContract;
import com.android.deskclock.provider.AlarmInstance;

import java.util.Calendar;

/**
 * Moves alarm instances between states: its intents carry the instance id and the new state.
 * AlarmManager sends the fired state at the instance's time; firing starts the main activity.
 */
public class AlarmStateManager extends BroadcastReceiver {
    public static final int SNOOZED = 4;
    public static final int FIRED = 5;
    public static final int DISMISSED = 7;
    /**
     * A fixed snooze length in this stub; DeskClock takes it from the user's alarm settings
     * instead.
     */
    private static final int SNOOZE_MINUTES = 10;

    /** An intent that moves the instance to the state when broadcast. */
    public static Intent createStateChangeIntent(Context context, String tag, AlarmInstance instance, int state) {
        return new Intent(context, AlarmStateManager.class).addCategory(tag)
                .putExtra("_id", instance.id).putExtra("state", state);
    }

    /** Makes AlarmManager fire the instance at its time. */
    public static void schedule(Context context, AlarmInstance instance) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent fire = getFireIntent(context, instance);
        if (Build.VERSION.SDK_INT >= 21) {
            am.setAlarmClock(new AlarmManager.AlarmClockInfo(instance.getTime(), null), fire);
        } else if (Build.VERSION.SDK_INT >= 19) {
            am.setExact(AlarmManager.RTC_WAKEUP, instance.getTime(), fire);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, instance.getTime(), fire);
        }
    }

    public static void cancel(Context context, AlarmInstance instance) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(getFireIntent(context, instance));
    }

    private static PendingIntent getFireIntent(Context context, AlarmInstance instance) {
        return PendingIntent.getBroadcast(context, (int) instance.id,
                createStateChangeIntent(context, "FIRE_TAG", instance, FIRED), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ContentResolver resolver = context.getContentResolver();
        AlarmInstance instance = AlarmInstance.getInstance(resolver, intent.getLongExtra("_id", -1));
        if (instance == null) return;
        instance.alarmState = intent.getIntExtra("state", instance.alarmState);
        if (instance.alarmState == DISMISSED) {
            dismiss(context, instance);
            return;
        }
        if (instance.alarmState == SNOOZED) {
            Calendar time = Calendar.getInstance();
            time.add(Calendar.MINUTE, SNOOZE_MINUTES);
            instance.setTime(time);
            schedule(context, instance);
        }
        resolver.update(instance.getUri(), instance.toValues(), null, null);
        // Here a fired instance only opens the app's main activity, while DeskClock starts its
        // AlarmService to ring the alarm.
        if (instance.alarmState == FIRED) {
            context.startActivity(new Intent("com.trigg.alarmclock.ACTION_ALARM_TRIGGERED")
                    .setClassName(context, "yo.app.activity.MainActivity")
                    .putExtra("_id", instance.id)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /** Deletes the instance, turns off an alarm that rings once, and arms the next ringing. */
    public static void dismiss(Context context, AlarmInstance instance) {
        ContentResolver resolver = context.getContentResolver();
        cancel(context, instance);
        resolver.delete(instance.getUri(), null, null);
        Uri alarm = ContentUris.withAppendedId(AlarmsContract.Alarms.CONTENT_URI, instance.alarmId);
        Cursor cursor = resolver.query(alarm, null, null, null, null);
        if (cursor.moveToFirst() && cursor.getInt(3) == 0) {
            ContentValues values = new ContentValues();
            values.put("enabled", 0);
            resolver.update(alarm, values, null, null);
        }
        cursor.close();
        AlarmInitReceiver.armAlarms(context);
    }
}
