/*
 * Inserts an alarm and an instance through the content provider's URIs, then checks that both are
 * stored as JSON in OptionsAlarmClock and that update, query and delete work on those stored rows.
 * The instance is inserted second because it needs the alarm's new id.
 */
package yo.app.alarm;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.android.deskclock.provider.AlarmInstance;
import com.android.deskclock.provider.AlarmsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import yo.app.BuildConfig;
import yo.host.model.options.OptionsAlarmClock;

@RunWith(RobolectricTestRunner.class)
public class AlarmContentProviderTest {
    @Test
    public void alarmsAndInstancesAreKeptInOptions() throws Exception {
        // Registers the provider under the build's authority so that the resolver's calls below
        // reach it.
        Robolectric.setupContentProvider(AlarmContentProvider.class, BuildConfig.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("hour", 7);
        values.put("minutes", 30);
        values.put("daysofweek", 0);
        values.put("enabled", true);
        values.put("vibrate", false);
        values.put("label", "Work");
        values.put("delete_after_use", false);
        Uri alarm = resolver.insert(AlarmsContract.Alarms.CONTENT_URI, values);
        AlarmInstance instance = new AlarmInstance();
        instance.alarmId = ContentUris.parseId(alarm);
        instance.label = "Work";
        Uri row = resolver.insert(AlarmsContract.Instances.CONTENT_URI, instance.toValues());
        // Removing the trailing id must leave the bare instances URI, so the insert returned that
        // URI plus the new row's id.
        assertEquals(AlarmsContract.Instances.CONTENT_URI, ContentUris.removeId(row));
        assertEquals(1, OptionsAlarmClock.getAlarms().length());
        assertEquals(instance.alarmId, OptionsAlarmClock.getAlarmInstances().getJSONObject(0).getLong("alarm_id"));

        // A partial update keeps the other columns.
        values = new ContentValues();
        values.put("enabled", false);
        // Only enabled is given, so the row read back must still hold 30 minutes and the label.
        assertEquals(1, resolver.update(alarm, values, null, null));
        Cursor cursor = resolver.query(alarm, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        // The column indexes rely on the provider's column order: 2 holds minutes, 4 enabled (now
        // 0) and 6 the label.
        assertEquals(30, cursor.getInt(2));
        assertEquals(0, cursor.getInt(4));
        assertEquals("Work", cursor.getString(6));
        // The selection filters instances by their alarm_id, so exactly one row links to the
        // alarm.
        cursor = resolver.query(AlarmsContract.Instances.CONTENT_URI, null, "alarm_id = ?",
                new String[] {String.valueOf(instance.alarmId)}, null);
        assertEquals(1, cursor.getCount());

        assertEquals(1, resolver.delete(row, null, null));
        assertEquals(1, resolver.delete(alarm, null, null));
        assertEquals(0, resolver.query(AlarmsContract.Alarms.CONTENT_URI, null, null, null, null).getCount());
        assertNull(AlarmInstance.getInstance(resolver, ContentUris.parseId(row)));
    }
}
