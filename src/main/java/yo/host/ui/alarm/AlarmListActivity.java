/*
 * Treats the alarm provider as the one store. Every change (insert, toggle, save, delete) writes
 * through the content resolver and then calls update(), which re-arms the alarm engine and swaps a
 * fresh cursor into the list adapter. The edit dialog's state lives in fields: openEditor fills
 * myEditedId, myEditView and myEditedRingtone, and the save, delete, ringtone choice and picker
 * result handlers read them. Those handlers therefore assume openEditor has already run.
 */
package yo.host.ui.alarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.deskclock.AlarmInitReceiver;
import com.android.deskclock.provider.AlarmsContract;

import java.text.DateFormatSymbols;
import java.util.Calendar;

import rs.lib.locale.RsLocale;
import yo.app.R;

/**
 * The alarm list: the alarms of the app's alarm provider with their time, days, label and a check
 * box that turns each on or off. "Add alarm" makes one at the time chosen in a time picker, and a
 * tap on an alarm edits it (time, days of the week, label, ringtone, vibrate) or deletes it. After
 * each change the alarm engine arms the alarms anew.
 */
public class AlarmListActivity extends Activity {
    /**
     * Request code of the system ringtone picker, checked in onActivityResult.
     */
    private static final int RC_RINGTONE = 1;

    private ResourceCursorAdapter myAdapter;
    /**
     * The id of the alarm in the open edit dialog; openEditor sets it, and save and delete use it.
     */
    private long myEditedId;
    private View myEditView;
    /**
     * The ringtone the edit dialog will save: the village stub, a system ringtone URI string, or
     * null when the picker returned no URI.
     */
    private String myEditedRingtone;

    private View.OnClickListener onAddClick = new View.OnClickListener() {
        public void onClick(View v) {
            // The picker starts at the current time, in the user's 12 or 24 hour setting.
            Calendar now = Calendar.getInstance();
            new TimePickerDialog(AlarmListActivity.this, onAddTimeSet, now.get(Calendar.HOUR_OF_DAY),
                    now.get(Calendar.MINUTE), DateFormat.is24HourFormat(AlarmListActivity.this)).show();
        }
    };

    /** A new alarm rings once, with the app's own village program. */
    private TimePickerDialog.OnTimeSetListener onAddTimeSet = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hour, int minutes) {
            ContentValues values = new ContentValues();
            values.put("hour", hour);
            values.put("minutes", minutes);
            // No day bits means no repeat days, which formatDays shows as "Once".
            values.put("daysofweek", 0);
            values.put("enabled", 1);
            values.put("vibrate", 1);
            values.put("label", "");
            values.put("ringtone", RingtonePickerActivity.YO_WINDOW_STUB_URL);
            values.put("delete_after_use", 0);
            getContentResolver().insert(AlarmsContract.Alarms.CONTENT_URI, values);
            update();
        }
    };

    private View.OnClickListener onEnabledClick = new View.OnClickListener() {
        public void onClick(View v) {
            ContentValues values = new ContentValues();
            // The check box already shows its new state when the click arrives, so isChecked is
            // the value to store.
            values.put("enabled", ((CheckBox) v).isChecked() ? 1 : 0);
            // The alarm id comes from the tag set in bindView, which sets it again on every bind,
            // so recycled row views point at their current alarm.
            getContentResolver().update(getAlarmUri((Long) v.getTag()), values, null, null);
            update();
        }
    };

    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getItem returns the adapter's cursor moved to this position, so openEditor reads
            // this row.
            openEditor((Cursor) myAdapter.getItem(position));
        }
    };

    private DialogInterface.OnClickListener onEditSave = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            TimePicker time = myEditView.findViewById(R.id.time_picker);
            LinearLayout days = myEditView.findViewById(R.id.days);
            int daysOfWeek = 0;
            // openEditor adds the seven day boxes in bit order to a freshly inflated view, so this
            // loop relies on child i being bit i. For example, Monday and Wednesday checked give 1
            // | 4 = 5.
            for (int i = 0; i < 7; i++) {
                if (((CheckBox) days.getChildAt(i)).isChecked()) daysOfWeek |= 1 << i;
            }
            ContentValues values = new ContentValues();
            values.put("hour", time.getCurrentHour());
            values.put("minutes", time.getCurrentMinute());
            values.put("daysofweek", daysOfWeek);
            values.put("label", ((EditText) myEditView.findViewById(R.id.label)).getText().toString());
            // The field may have been changed since openEditor by the ringtone choice or the
            // picker result.
            values.put("ringtone", myEditedRingtone);
            values.put("vibrate", ((CheckBox) myEditView.findViewById(R.id.vibrate)).isChecked());
            getContentResolver().update(getAlarmUri(myEditedId), values, null, null);
            update();
        }
    };

    private DialogInterface.OnClickListener onEditDelete = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            // Delete is the edit dialog's neutral button and removes the alarm with no further
            // confirmation.
            getContentResolver().delete(getAlarmUri(myEditedId), null, null);
            update();
        }
    };

    private View.OnClickListener onRingtoneClick = new View.OnClickListener() {
        public void onClick(View v) {
            String[] items = {RsLocale.get("Village"), RsLocale.get("System ringtone")};
            new AlertDialog.Builder(AlarmListActivity.this).setItems(items, onRingtoneChoice).show();
        }
    };

    /** The village program is chosen here; a system ringtone comes from the system's picker. */
    private DialogInterface.OnClickListener onRingtoneChoice = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            if (which == 0) {
                myEditedRingtone = RingtonePickerActivity.YO_WINDOW_STUB_URL;
                updateRingtone();
                return;
            }
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
            // The current system ringtone is preselected in the picker. The village stub is not a
            // ringtone URI, so it is not passed.
            if (myEditedRingtone != null && !RingtonePickerActivity.YO_WINDOW_STUB_URL.equals(myEditedRingtone)) {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(myEditedRingtone));
            }
            startActivityForResult(intent, RC_RINGTONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_list_activity);
        setTitle(RsLocale.get("Alarm Clock"));
        Button add = findViewById(R.id.add_alarm);
        add.setText(RsLocale.get("Add alarm"));
        add.setOnClickListener(onAddClick);
        // The adapter starts with no cursor; onResume calls update, which supplies one.
        myAdapter = new ResourceCursorAdapter(this, R.layout.alarm_list_item, null, 0) {
            @Override
            public void bindView(View view, Context context, Cursor alarm) {
                Calendar time = Calendar.getInstance();
                // Columns are read by position because the query has no projection: 0 id, 1 hour,
                // 2 minutes, 3 days, 4 enabled, 5 vibrate, 6 label, 7 ringtone.
                time.set(Calendar.HOUR_OF_DAY, alarm.getInt(1));
                time.set(Calendar.MINUTE, alarm.getInt(2));
                ((TextView) view.findViewById(R.id.time)).setText(DateFormat.getTimeFormat(context).format(time.getTime()));
                ((TextView) view.findViewById(R.id.summary)).setText(formatDays(alarm.getInt(3)) + "  " + alarm.getString(6));
                CheckBox enabled = view.findViewById(R.id.enabled);
                enabled.setChecked(alarm.getInt(4) != 0);
                enabled.setTag(alarm.getLong(0));
                enabled.setOnClickListener(onEnabledClick);
            }
        };
        ListView list = findViewById(R.id.list);
        list.setAdapter(myAdapter);
        list.setOnItemClickListener(onItemClick);
    }

    /** An alarm may have rung and turned itself off while the screen was away. */
    @Override
    protected void onResume() {
        super.onResume();
        update();
    }

    @Override
    protected void onDestroy() {
        // changeCursor closes the previous cursor, so passing null closes the last query's cursor.
        myAdapter.changeCursor(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves the edited ringtone as it was.
        if (requestCode != RC_RINGTONE || resultCode != RESULT_OK) return;
        Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
        // A missing URI is stored as null, which updateRingtone labels "System ringtone" because
        // null differs from the stub.
        myEditedRingtone = uri != null ? uri.toString() : null;
        updateRingtone();
    }

    private void openEditor(Cursor alarm) {
        myEditedId = alarm.getLong(0);
        myEditedRingtone = alarm.getString(7);
        // A new view for each edit, so the day row below starts empty every time.
        myEditView = getLayoutInflater().inflate(R.layout.alarm_edit_layout, null);
        TimePicker time = myEditView.findViewById(R.id.time_picker);
        time.setIs24HourView(DateFormat.is24HourFormat(this));
        time.setCurrentHour(alarm.getInt(1));
        time.setCurrentMinute(alarm.getInt(2));
        // The days are bits from Monday (bit 0) to Sunday (bit 6), as the alarm engine reads them.
        String[] names = new DateFormatSymbols().getShortWeekdays();
        LinearLayout days = myEditView.findViewById(R.id.days);
        for (int i = 0; i < 7; i++) {
            CheckBox day = new CheckBox(this);
            // getShortWeekdays is indexed by Calendar day, Sunday 1 to Saturday 7. (i + 1) % 7 + 1
            // maps bit 0 to 2 (Monday), bit 5 to 7 (Saturday) and bit 6 to 1 (Sunday).
            day.setText(names[(i + 1) % 7 + 1]);
            day.setChecked((alarm.getInt(3) & 1 << i) != 0);
            days.addView(day);
        }
        EditText label = myEditView.findViewById(R.id.label);
        label.setHint(RsLocale.get("Label"));
        label.setText(alarm.getString(6));
        CheckBox vibrate = myEditView.findViewById(R.id.vibrate);
        vibrate.setText(RsLocale.get("Vibrate"));
        vibrate.setChecked(alarm.getInt(5) != 0);
        myEditView.findViewById(R.id.ringtone).setOnClickListener(onRingtoneClick);
        // Must come after the inflate above, since updateRingtone writes into myEditView.
        updateRingtone();
        new AlertDialog.Builder(this).setTitle(RsLocale.get("Alarm")).setView(myEditView)
                .setPositiveButton(RsLocale.get("OK"), onEditSave)
                .setNeutralButton(RsLocale.get("Delete"), onEditDelete)
                .setNegativeButton(RsLocale.get("Cancel"), null)
                .show();
    }

    private void updateRingtone() {
        // Any value other than the stub, null included, is labelled as a system ringtone.
        String name = RingtonePickerActivity.YO_WINDOW_STUB_URL.equals(myEditedRingtone)
                ? RsLocale.get("Village") : RsLocale.get("System ringtone");
        ((Button) myEditView.findViewById(R.id.ringtone)).setText(RsLocale.get("Ringtone") + ": " + name);
    }

    /** Has the alarm engine arm the alarms as the provider now holds them, and shows them. */
    private void update() {
        // Runs after each write, so the engine's schedule is rebuilt from what the provider now
        // holds.
        AlarmInitReceiver.armAlarms(this);
        // changeCursor also closes the cursor it replaces.
        myAdapter.changeCursor(getContentResolver().query(AlarmsContract.Alarms.CONTENT_URI, null, null, null, null));
    }

    private String formatDays(int daysOfWeek) {
        if (daysOfWeek == 0) return RsLocale.get("Once");
        // 0x7f sets all seven bits, Monday to Sunday.
        if (daysOfWeek == 0x7f) return RsLocale.get("Every day");
        String[] names = new DateFormatSymbols().getShortWeekdays();
        String text = "";
        for (int i = 0; i < 7; i++) {
            // Uses the same index mapping as openEditor. For example, 5 (bits 0 and 2) gives "Mon
            // Wed" in an English locale.
            if ((daysOfWeek & 1 << i) != 0) text += names[(i + 1) % 7 + 1] + " ";
        }
        return text.trim();
    }

    private static Uri getAlarmUri(long id) {
        return ContentUris.withAppendedId(AlarmsContract.Alarms.CONTENT_URI, id);
    }
}
