// Stand-in for the support library's PreferenceFragmentCompat; hands on to android.preference.PreferenceFragment.
package android.support.v7.preference;

import android.support.v4.app.Fragment;

/**
 * A support fragment showing preferences. Its framework host inflates the XML, so the elements
 * are framework preference classes (Preference, CheckBoxPreference, PreferenceScreen).
 */
public class PreferenceFragmentCompat extends Fragment {

    /** Inflates the XML into the screen; call it from onCreate. */
    public void addPreferencesFromResource(int xmlId) {
        host().addPreferencesFromResource(xmlId);
    }

    /** The preference with the key, wrapped by its kind, or null. */
    public Preference findPreference(CharSequence key) {
        android.preference.Preference p = host().findPreference(key);
        if (p == null) return null;
        if (p instanceof android.preference.PreferenceScreen) {
            return new PreferenceScreen((android.preference.PreferenceScreen) p);
        }
        if (p instanceof android.preference.CheckBoxPreference) {
            return new CheckBoxPreference((android.preference.CheckBoxPreference) p);
        }
        return new Preference(p);
    }
}
