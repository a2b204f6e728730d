// Stand-in for the support library's DrawableCompat; hands on to android.graphics.drawable.Drawable.
package android.support.v4.graphics.drawable;

import android.graphics.drawable.Drawable;

/** DrawableCompat. */
public class DrawableCompat {
    /** Wraps the drawable for tinting; a mutated drawable keeps its tint to itself. */
    public static Drawable wrap(Drawable drawable) {
        return drawable.mutate();
    }

    public static void setTint(Drawable drawable, int tint) {
        drawable.setTint(tint);
    }
}
