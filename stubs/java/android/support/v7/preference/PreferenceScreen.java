// Stand-in for the support library's PreferenceScreen; hands on to android.preference.PreferenceScreen.
package android.support.v7.preference;

/** Wraps a framework preference screen. */
public class PreferenceScreen extends Preference {

    PreferenceScreen(android.preference.PreferenceScreen screen) {
        super(screen);
    }

    /** Removes a direct child. */
    public boolean removePreference(Preference preference) {
        return ((android.preference.PreferenceScreen) myPreference).removePreference(preference.myPreference);
    }
}
