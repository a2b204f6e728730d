package rs.lib;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;

/**
 * What kind of device the app runs on and its display, read from the context given to
 * RsSystemContext. UI dpi ids 0 to 4 stand for ldpi, mdpi, hdpi, xhdpi and xxhdpi.
 */
public class DeviceProfile {
    public static final String[] UI_DPI_NAMES = {"ldpi", "mdpi", "hdpi", "xhdpi", "xxhdpi"};
    private static final float[] UI_DPI_SCALES = {0.75f, 1, 1.5f, 2, 3};

    public static boolean isTv;
    public static boolean isTablet;
    public static boolean isPhone;
    public static boolean deviceXiaomi;
    /** Dots per inch of the display. */
    public static float dpi = DisplayMetrics.DENSITY_DEFAULT;
    /** Pixels a touch must move before it counts as a drag. */
    public static float dragThreshold = 8;
    /** The dpi id of the UI textures. */
    public static int uiDpiId = 1;

    static void read(Context context) {
        Configuration config = context.getResources().getConfiguration();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        isTv = (config.uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION;
        isTablet = !isTv && config.smallestScreenWidthDp >= 600;
        isPhone = !isTv && !isTablet;
        deviceXiaomi = "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
        dpi = metrics.densityDpi;
        dragThreshold = ViewConfiguration.get(context).getScaledTouchSlop();
        uiDpiId = suggestUiDpiId();
    }

    public static float getScaleForDpiId(int id) {
        return UI_DPI_SCALES[id];
    }

    /** The smallest dpi id whose scale is at least the display density. */
    public static int suggestUiDpiId() {
        float density = dpi / DisplayMetrics.DENSITY_DEFAULT;
        for (int i = 0; i < UI_DPI_SCALES.length - 1; i++) {
            if (UI_DPI_SCALES[i] >= density) {
                return i;
            }
        }
        return UI_DPI_SCALES.length - 1;
    }

    public static int getDisplayWidth() {
        return metrics().widthPixels;
    }

    public static int getDisplayHeight() {
        return metrics().heightPixels;
    }

    /** The longer side of the display. */
    public static int getMaxDisplayWidth() {
        return Math.max(getDisplayWidth(), getDisplayHeight());
    }

    private static DisplayMetrics metrics() {
        return RsSystemContext.geti().getContext().getResources().getDisplayMetrics();
    }
}
