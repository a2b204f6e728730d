package yo.app.alarm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;

import com.android.deskclock.AlarmInitReceiver;
import com.android.deskclock.alarms.AlarmStateManager;
import com.android.deskclock.provider.AlarmsContract;
import com.android.deskclock.provider.a_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import yo.app.BuildConfig;

@RunWith(RobolectricTestRunner.class)
public class AlarmClockTest {
    @Test
    public void alarmRingsSnoozesAndIsDismissed() {
        Robolectric.setupContentProvider(AlarmContentProvider.class, BuildConfig.AUTHORITY);
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("hour", 6);
        values.put("minutes", 45);
        values.put("daysofweek", 0x7f);
        values.put("enabled", 1);
        values.put("vibrate", 1);
        values.put("label", "");
        values.put("delete_after_use", 0);
        long alarmId = ContentUris.parseId(resolver.insert(AlarmsContract.Alarms.CONTENT_URI, values));

        AlarmInitReceiver.a(app);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm scheduled = alarms.getNextScheduledAlarm();
        a_2 instance = a_2.forAlarm(resolver, alarmId);
        assertEquals(instance.getTime(), scheduled.triggerAtTime);
        assertEquals(45, instance.f);

        AlarmStateManager receiver = new AlarmStateManager();
        receiver.onReceive(app, shadowOf(scheduled.operation).getSavedIntent());
        Intent ring = shadowOf(app).getNextStartedActivity();
        assertEquals("com.trigg.alarmclock.ACTION_ALARM_TRIGGERED", ring.getAction());
        assertEquals("yo.app.activity.MainActivity", ring.getComponent().getClassName());
        assertEquals(instance.a, ring.getLongExtra("_id", -1));
        assertEquals(AlarmStateManager.FIRED, a_2.a(resolver, instance.a).j);

        receiver.onReceive(app, AlarmStateManager.a(app, "SNOOZE_TAG", instance, 4));
        a_2 snoozed = a_2.a(resolver, instance.a);
        assertEquals(4, snoozed.j);
        long inTenMinutes = System.currentTimeMillis() + 10 * 60000;
        assertTrue(Math.abs(snoozed.getTime() - inTenMinutes) <= 60000);
        assertEquals(snoozed.getTime(), alarms.getNextScheduledAlarm().triggerAtTime);

        receiver.onReceive(app, AlarmStateManager.a(app, "DISMISS_TAG", snoozed, 7));
        assertNull(a_2.a(resolver, instance.a));
        a_2 next = a_2.forAlarm(resolver, alarmId);
        assertEquals(0, next.j);
        assertEquals(next.getTime(), alarms.getNextScheduledAlarm().triggerAtTime);
    }
}
