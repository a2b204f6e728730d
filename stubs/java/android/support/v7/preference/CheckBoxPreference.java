// Stand-in for the support library's CheckBoxPreference; hands on to android.preference.CheckBoxPreference.
package android.support.v7.preference;

/** Wraps a framework check box preference. */
public class CheckBoxPreference extends Preference {

    CheckBoxPreference(android.preference.CheckBoxPreference preference) {
        super(preference);
    }

    public void setChecked(boolean checked) {
        ((android.preference.CheckBoxPreference) myPreference).setChecked(checked);
    }

    public boolean isChecked() {
        return ((android.preference.CheckBoxPreference) myPreference).isChecked();
    }
}
