package yo.host.ui.options;

import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

/** Base of the settings screens' fragments; subclasses override the handlers they use. */
public class YoPreferenceFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener {

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return false;
    }

    /** Whether a new value may be taken; every value may by default. */
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return true;
    }
}
