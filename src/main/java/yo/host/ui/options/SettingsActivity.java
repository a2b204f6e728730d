package yo.host.ui.options;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;

import rs.lib.locale.RsLocale;
import rs.lib.util.RsAndroidUtil;

import yo.app.R;
import yo.host.Host;
import yo.host.model.options.Options;
import yo.host.model.options.OptionsDebug;

/**
 * The settings screen that the main screen opens. It lists the sub-screens. Its result codes are
 * those the main screen acts on: 1 opens the unlimited store page, 6 the daydream settings, and
 * 3, 4 and 5 (redeem code, restore privileges, send report) come from AdvancedActivity.
 */
public class SettingsActivity extends YoPreferenceActivity {
    private static final String[] KEYS = {"unlimited", "notifications", "advanced", "debug", "daydream", "about"};
    private static final String[] TITLES = {"Get Unlimited", "Notification", "Advanced", "Debug", "Daydream", "About"};

    private boolean myIsDebugMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myIsDebugMode = OptionsDebug.isDebugMode();

        // A recreated activity keeps the fragment that was restored.
        if (savedInstanceState == null) {
            android.support.v4.app.FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
            tr.replace(android.R.id.content, new MyFragment());
            tr.commit();
        }

        setTitle(RsLocale.get("Settings"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode >= 3 && resultCode <= 5) {
            setResult(resultCode);
            finish();
        } else if (OptionsDebug.isDebugMode() != myIsDebugMode) {
            // The about page toggled debug mode without saving it; the debug entry follows it.
            Options.geti().apply();
            recreate();
        }
    }

    public static class MyFragment extends YoPreferenceFragment {

        @Override
        public void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            addPreferencesFromResource(R.xml.settings);

            for (int i = 0; i < KEYS.length; i++) {
                Preference p = findPreference(KEYS[i]);
                p.setTitle(RsLocale.get(TITLES[i]));
                p.setOnPreferenceClickListener(this);
            }

            PreferenceScreen root = (PreferenceScreen) findPreference("root");
            if (!Host.geti().getModel().getLicenseManager().isFree())
                root.removePreference(findPreference("unlimited"));
            if (!OptionsDebug.isDebugMode())
                root.removePreference(findPreference("debug"));
            if (!RsAndroidUtil.isCallable(getActivity(), new Intent("android.settings.DREAM_SETTINGS")))
                root.removePreference(findPreference("daydream"));
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            String key = preference.getKey();
            if ("unlimited".equals(key) || "daydream".equals(key)) {
                // The main screen opens these.
                getActivity().setResult("unlimited".equals(key) ? 1 : 6);
                getActivity().finish();
                return true;
            }
            Class<?> type = "notifications".equals(key) ? NotificationSettingsActivity.class
                    : "advanced".equals(key) ? AdvancedActivity.class
                    : "debug".equals(key) ? DebugSettingsActivity.class : AboutActivity.class;
            // Started by the activity, so that their results come to its onActivityResult.
            getActivity().startActivityForResult(new Intent(getActivity(), type), 0);
            return true;
        }
    }
}
