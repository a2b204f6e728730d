package rs.lib.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Helpers for Android views that differ by API level.
 */
public class RsUiUtil {
    /** Gives the popup a shadow of the elevation in dp, where the API has one (21+). */
    public static void setElevation(PopupWindow popup, float elevationDp) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popup.setElevation(elevationDp * Resources.getSystem().getDisplayMetrics().density);
        }
    }

    /** Hides the status bar, and from API 19 the navigation bar until the user swipes. */
    public static void enterFullScreen(Activity activity, View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
