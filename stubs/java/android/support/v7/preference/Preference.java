// Stand-in for the support library's Preference; hands on to android.preference.Preference.
package android.support.v7.preference;

/** Wraps a framework preference. */
public class Preference {
    final android.preference.Preference myPreference;

    /** Called when the preference is clicked. */
    public interface OnPreferenceClickListener {
        boolean onPreferenceClick(Preference preference);
    }

    Preference(android.preference.Preference preference) {
        myPreference = preference;
    }

    public String getKey() {
        return myPreference.getKey();
    }

    public void setTitle(CharSequence title) {
        myPreference.setTitle(title);
    }

    public void setSummary(CharSequence summary) {
        myPreference.setSummary(summary);
    }

    public void setEnabled(boolean enabled) {
        myPreference.setEnabled(enabled);
    }

    public void setOnPreferenceClickListener(OnPreferenceClickListener listener) {
        myPreference.setOnPreferenceClickListener(p -> listener.onPreferenceClick(this));
    }
}
