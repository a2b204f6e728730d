package yo.host.ui.alarm;

/**
 * The alarm ringtone picker. Only its stub URL is used so far: an alarm whose ringtone equals it
 * plays the app's own village sounds instead of a ringtone.
 */
public class RingtonePickerActivity {
    public static final String YO_WINDOW_STUB_URL = "app://alarm/village";
}
