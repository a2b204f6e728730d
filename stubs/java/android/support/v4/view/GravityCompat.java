// Stand-in for the support library's GravityCompat; hands on to android.view.Gravity.
package android.support.v4.view;

import android.graphics.Rect;
import android.view.Gravity;

/** GravityCompat. */
public class GravityCompat {
    public static void apply(int gravity, int w, int h, Rect container, Rect outRect, int layoutDirection) {
        Gravity.apply(gravity, w, h, container, outRect, layoutDirection);
    }
}
