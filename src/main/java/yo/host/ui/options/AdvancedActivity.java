/*
 * Shows the advanced settings screen as a preference fragment placed in the activity's content
 * area. On creation the fragment localizes titles and removes entries that do not apply: weather
 * unless D.debug is set, and redeem and restore unless the license is free. The fun checkbox is
 * loaded from options in onStart and written back in onPause. Clicking weather opens the weather
 * settings screen, while the redeem, restore and report entries finish the activity with result
 * codes 3, 4 and 5 for the calling activity.
 */
package yo.host.ui.options;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;

import rs.lib.D;
import rs.lib.locale.RsLocale;

import yo.app.R;
import yo.host.Host;
import yo.host.model.options.Options;
import yo.host.model.options.OptionsGeneral;

public class AdvancedActivity extends YoPreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A recreated activity keeps the fragment that was restored.
		if (savedInstanceState == null) {
			android.support.v4.app.FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
			tr.replace(android.R.id.content, new MyFragment());
			tr.commit();
		}
		
		setTitle(RsLocale.get("Advanced"));
	}

	public static class MyFragment extends YoPreferenceFragment {

		@Override
		public void onCreate(Bundle bundle) {
			super.onCreate(bundle);
			addPreferencesFromResource(R.xml.advanced_settings);

			// The root screen is kept only to remove entries from it.
			PreferenceScreen root = (PreferenceScreen) findPreference("root");

			Preference weather = findPreference("weather");
			if (!D.debug)
				root.removePreference(weather);
			else weather.setTitle(RsLocale.get("Weather"));

            {
                Preference fun = findPreference("fun");
                fun.setTitle(RsLocale.get("I want to have fun"));
                fun.setSummary(RsLocale.get("Enable surprises"));
            }

            // The redeem and restore entries share the same license check: both stay for a free
            // license, and both are removed otherwise.
            boolean isFree = Host.geti().getModel().getLicenseManager().isFree();
            Preference redeemCode = findPreference("redeem_code");
            if (isFree)
                redeemCode.setTitle(RsLocale.get("Redeem code"));
            else
                root.removePreference(redeemCode);
            Preference restorePrivileges = findPreference("restore_privileges");
            if (isFree)
                restorePrivileges.setTitle(RsLocale.get("Restore privileges"));
            else
                root.removePreference(restorePrivileges);

            // send report
            {
                Preference p = findPreference("send_report");
                p.setTitle(RsLocale.get("Send report"));
            }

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
			// Every change is accepted; the checkbox value is read back in apply rather than here.
			return true;
		}

		private void fill() {
			// Removed entries return null from findPreference, which is why weather, redeem_code
			// and restore_privileges are checked; fun is never removed.
			Preference weather = findPreference("weather");
            if (weather != null)
			    weather.setOnPreferenceClickListener(this);
			
			CheckBoxPreference funCBPref = (CheckBoxPreference)findPreference("fun");
			// fill runs on every onStart, so the checkbox shows the stored option again after
			// returning from another screen.
			funCBPref.setChecked(OptionsGeneral.isFunEnabled());

            Preference redeemCodePref = findPreference("redeem_code");
            if (redeemCodePref != null)
                redeemCodePref.setOnPreferenceClickListener(this);
            Preference restorePrivilegesPref = findPreference("restore_privileges");
            if (restorePrivilegesPref != null)
                restorePrivilegesPref.setOnPreferenceClickListener(this);
            Preference sendReport = findPreference("send_report");
            if (sendReport != null)
                sendReport.setOnPreferenceClickListener(this);
        }

		/**
		 * Request code used when starting the weather settings screen.
		 */
		private final static int ACTIVITY_REQUEST_WEATHER = 1;

		private void apply() {
			// The checkbox value is stored first, and then Options.geti().apply() is called.
			OptionsGeneral.setFunEnabled(((CheckBoxPreference)findPreference("fun")).isChecked());

            Options.geti().apply();
		}

		@Override
		public boolean onPreferenceClick(Preference preference) {
			boolean res = true;
			String key = preference.getKey();

			if ("weather".equalsIgnoreCase(key))
			{
				Intent intent = new Intent(getActivity(), WeatherSettingsActivity.class);
				// With FLAG_ACTIVITY_CLEAR_TOP, an existing weather settings instance in the task
				// is brought forward and the activities above it are cleared, instead of a new
				// copy being stacked.
				intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, ACTIVITY_REQUEST_WEATHER);
			}
            else if ("redeem_code".equalsIgnoreCase(key))
            {
                // The result codes tell the caller which action was picked: 3 redeem, 4 restore, 5
                // send report.
                getActivity().setResult(3);
                getActivity().finish();
            }
            else if ("restore_privileges".equalsIgnoreCase(key))
            {
                getActivity().setResult(4);
                getActivity().finish();
            }
            else if ("send_report".equalsIgnoreCase(key))
            {
                getActivity().setResult(5);
                getActivity().finish();
            }
            else
                res = false;

			return res;
		}
	}
}
