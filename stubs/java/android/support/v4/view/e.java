// Stand-in for the support library's GravityCompat, under the name the code calls; hands on to android.view.Gravity.
package android.support.v4.view;

import android.graphics.Rect;
import android.view.Gravity;

/** GravityCompat. */
public class e {
    public static void a(int gravity, int w, int h, Rect container, Rect outRect, int layoutDirection) {
        Gravity.apply(gravity, w, h, container, outRect, layoutDirection);
    }
}
