package yo.skyeraser.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

public class DeviceUtils {

    /**
     * @param activity activity to get display size from
     * @return pair with display width and height in pixels
     */
    public static int[] getDisplaySize(Activity activity) {
        // Index 0 holds the width and index 1 the height, both in pixels.
        int[] size = new int[2];
        DisplayMetrics metrics = new DisplayMetrics();
        Point point = new Point();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        // From JELLY_BEAN_MR1 the real size includes system decorations such as the navigation
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            //get real size using property method
            display.getRealSize(point);
            size[0] = point.x;
            size[1] = point.y;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            //get screen size without navigation bar
            display.getSize(point);
            size[0] = point.x;
            size[1] = point.y;
        } else {
            //use display metrics on older devices
            size[0] = metrics.widthPixels;
            size[1] = metrics.heightPixels;
        }
        return size;
    }

    /**
     * A device whose smallest side is at least this many dp counts as a tablet.
     */
    public static final int TABLET_SMALLEST_WIDTH_DP = 600;

    /**
     * @param context context to get resources info
     * @return smallest device width in dp
     */
    public static int getSmallestWidth(Context context) {
        Resources res = context.getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        // Pixels divided by density give dp, e.g. 1080 px at density 3.0 is 360 dp.
        float widthDp = metrics.widthPixels / metrics.density;
        float heightDp = metrics.heightPixels / metrics.density;
        // Taking the smaller side makes the result the same in both orientations; the cast
        // truncates.
        return (int) Math.min(heightDp, widthDp);
    }

    /**
     * @param context context to get resources info
     * @return true, if it is a tablet. False, if it is a smart phone
     */
    public static boolean isTablet(Context context) {
        return getSmallestWidth(context) >= TABLET_SMALLEST_WIDTH_DP;
    }

}
