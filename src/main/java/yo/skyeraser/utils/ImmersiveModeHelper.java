/*
 * Switches an activity between fullscreen and normal display. On KitKat and later it sets system
 * UI visibility flags on the root view, including sticky immersive mode. On older versions it sets
 * or clears the window fullscreen flags instead.
 */
package yo.skyeraser.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;

public class ImmersiveModeHelper {

    /**
     * Helper method to set fullscreen mode according to Android API
     *
     * @param rootView Top view of the hierarchy
     * @param enabled  if true, fullscreen mode will be enabled, else navigation + status bars will be shown.
     */
    public static void setImmersiveMode(Activity activity, ViewGroup rootView, boolean enabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setImmersiveUiVisibilityKitKat(rootView, enabled);
        } else {
            if (enabled) {
                // Passing the same value as flags and mask turns on only the fullscreen bit and
                // leaves all other window flags as they were.
                activity.getWindow().setFlags(fullScreenFlag, fullScreenFlag);
            } else {
                activity.getWindow().clearFlags(fullScreenFlag);
                activity.getWindow().setFlags(fullScreenFlag, nonFullScreenFlag);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void setImmersiveUiVisibilityKitKat(ViewGroup rootView, boolean enabled) {
        int systemUiVisibility;
        if (enabled) {
            // Hides the status and navigation bars and lays content out behind them; the sticky
            // flag lets the bars reappear briefly on a swipe and hide again without clearing these
            // flags.
            systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            // The visible constant is zero, so this clears every flag set above and both bars show
            // again.
            systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE;
        }
        rootView.setSystemUiVisibility(systemUiVisibility);
    }

    private static final int nonFullScreenFlag = LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
    private static final int fullScreenFlag = LayoutParams.FLAG_FULLSCREEN;

}
