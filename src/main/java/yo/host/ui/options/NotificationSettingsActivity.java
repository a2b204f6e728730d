/*
 * Notification settings screen with a master "show" checkbox and two dependent options: show on
 * the lock screen and temperature in the status bar. The dependents are removed below API 21 and
 * API 16 respectively. fill loads the values in onStart and disables the dependents while
 * notifications are off. Each click saves all values at once through apply, which onPause repeats,
 * and toggling the master checkbox enables or disables the dependents to match.
 */
package yo.host.ui.options;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;

import rs.lib.locale.RsLocale;

import yo.app.R;
import yo.host.model.options.Options;
import yo.host.model.options.OptionsNotification;

public class NotificationSettingsActivity extends YoPreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A recreated activity keeps the fragment that was restored.
		if (savedInstanceState == null) {
			android.support.v4.app.FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
			tr.replace(android.R.id.content, new MyFragment());
			tr.commit();
		}
		
		setTitle(RsLocale.get("Notification"));
	}

	public static class MyFragment extends YoPreferenceFragment {

		@Override
		public void onCreate(Bundle bundle) {
			super.onCreate(bundle);
			addPreferencesFromResource(R.xml.notification_settings);

			PreferenceScreen root = (PreferenceScreen) findPreference("root");

			// show
			Preference p = findPreference("show");
			p.setTitle(RsLocale.get("Show Notifications"));
			// lock screen
			p = findPreference("show_on_lock_screen");
			p.setTitle(RsLocale.get("Show on Lock Screen"));
			// Below Lollipop the lock screen entry is removed, so later lookups of it return null
			// and are checked.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
				root.removePreference(p);

			// temperature in status bar
			p = findPreference("show_temperature_in_status_bar");
			p.setTitle(RsLocale.get("Temperature in Status Bar"));
			p.setSummary(RsLocale.get("Show temperature for \"Home\" location"));
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
				root.removePreference(p);

		}

		@Override
		public void onStart() {
			super.onStart();
			fill();
		}

		@Override
		public void onPause() {
			apply();
			super.onPause();
		}

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			// Every change is accepted; values are saved from the click listener and on pause
			// instead.
			return true;
		}

		private void fill() {
			CheckBoxPreference showCBPref = (CheckBoxPreference)findPreference("show");
			boolean isNotificationEnabled = OptionsNotification.isNotificationsEnabled();
			showCBPref.setChecked(isNotificationEnabled);
			showCBPref.setOnPreferenceClickListener(this);

			// The dependents are disabled, not hidden, while notifications are off, and apply
			// still writes their values.
			setChildrenEnabled(isNotificationEnabled);

			CheckBoxPreference checkBox = (CheckBoxPreference)findPreference("show_on_lock_screen");
			if (checkBox != null) {
				checkBox.setChecked(OptionsNotification.showOnLockScreen());
				checkBox.setOnPreferenceClickListener(this);
			}

			checkBox = (CheckBoxPreference) findPreference("show_temperature_in_status_bar");
			if (checkBox != null) {
				checkBox.setChecked(OptionsNotification.isTemperatureEnabled());
				checkBox.setOnPreferenceClickListener(this);
			}
		}

		private void apply() {
			boolean isNotificationEnabled = ((CheckBoxPreference) findPreference("show")).isChecked();
			OptionsNotification.setNotificationsEnabled(isNotificationEnabled);

			CheckBoxPreference checkBox = (CheckBoxPreference) findPreference("show_on_lock_screen");
			if (checkBox != null)
				OptionsNotification.setShowOnLockScreen(checkBox.isChecked());

			checkBox = (CheckBoxPreference) findPreference("show_temperature_in_status_bar");
			if (checkBox != null)
				OptionsNotification.setTemperatureEnabled(checkBox.isChecked());

            Options.geti().apply();
        }

		@Override
		public boolean onPreferenceClick(Preference preference) {
			String key = preference.getKey();

			// The checkbox has already toggled when the click listener runs, so isChecked gives
			// the new state.
			if ("show".equalsIgnoreCase(key))
				setChildrenEnabled(((CheckBoxPreference) preference).isChecked());

			// Each click stores all three values at once, so a change is saved without waiting for
			// onPause.
			apply();

			return true;
		}

		/**
		 * Either dependent may have been removed on older API levels, hence the null checks.
		 */
		private void setChildrenEnabled(boolean isEnabled) {
			Preference p = findPreference("show_on_lock_screen");
			if (p != null) p.setEnabled(isEnabled);
			p = findPreference("show_temperature_in_status_bar");
			if (p != null) p.setEnabled(isEnabled);
		}
	}
}
