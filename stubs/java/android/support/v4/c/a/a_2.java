// Stand-in for the support library's DrawableCompat, under the name the code calls; hands on to android.graphics.drawable.Drawable.
package android.support.v4.c.a;

import android.graphics.drawable.Drawable;

/** DrawableCompat. */
public class a_2 {
    /** Wraps the drawable for tinting; a mutated drawable keeps its tint to itself. */
    public static Drawable f(Drawable drawable) {
        return drawable.mutate();
    }

    public static void a(Drawable drawable, int tint) {
        drawable.setTint(tint);
    }
}
