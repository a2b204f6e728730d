package yo.host.ui.alarm;

import android.app.Activity;

/**
 * The alarm list screen. MobileFragment.openAlarmClockActivity() names it, but nothing in the app
 * opens it yet, so it has no content.
 */
public class AlarmListActivity extends Activity {
}
