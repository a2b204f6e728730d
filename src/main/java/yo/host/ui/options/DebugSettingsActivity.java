/*
 * Hosts the debug settings fragment, whose FPS-counter and debug-panel checkboxes are loaded from
 * OptionsDebug in onStart. In onPause they are saved back, followed by Options.geti().apply(). No
 * click listeners are set, so changes are stored only when the fragment pauses.
 */
package yo.host.ui.options;

import android.os.Bundle;
import android.support.v7.preference.CheckBoxPreference;

import rs.lib.locale.RsLocale;

import yo.app.R;
import yo.host.model.options.Options;
import yo.host.model.options.OptionsDebug;

public class DebugSettingsActivity extends YoPreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A recreated activity keeps the fragment that was restored.
		if (savedInstanceState == null) {
			android.support.v4.app.FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
			tr.replace(android.R.id.content, new MyFragment());
			tr.commit();
		}
		
		setTitle(RsLocale.get("Debug"));
	}

	public static class MyFragment extends YoPreferenceFragment {

		@Override
		public void onCreate(Bundle bundle) {
			super.onCreate(bundle);
			addPreferencesFromResource(R.xml.debug_settings);

			localizeStrings();
		}

        /**
         * The method body is empty, so the titles stay as written in debug_settings.
         */
        private void localizeStrings() {
        }

		@Override
		public void onStart() {
			super.onStart();
			fill();
		}
		
		@Override
		public void onPause() {
			// Saving on pause covers leaving by back, home, or another activity opening on top.
			apply();
			super.onPause();
		}

		private void fill() {
			CheckBoxPreference fpsCounter = (CheckBoxPreference)findPreference("fps_counter");
			fpsCounter.setChecked(OptionsDebug.isFpsCounterVisible());
			CheckBoxPreference debugPanel = (CheckBoxPreference)findPreference("debug_panel");
			debugPanel.setChecked(OptionsDebug.isPanelVisible());
        }

		private void apply() {
			CheckBoxPreference fpsCounter = (CheckBoxPreference)findPreference("fps_counter");
			OptionsDebug.setFpsCounterVisible(fpsCounter.isChecked());
			CheckBoxPreference debugPanel = (CheckBoxPreference)findPreference("debug_panel");
			OptionsDebug.setPanelVisible(debugPanel.isChecked());

            Options.geti().apply();
		}

	}
}
