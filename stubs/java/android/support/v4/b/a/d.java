// Stand-in for the support library's ResourcesCompat, under the name the code calls; hands on to android.content.res.Resources.
package android.support.v4.b.a;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/** ResourcesCompat. */
public class d {
    public static Drawable a(Resources res, int id, Resources.Theme theme) {
        return res.getDrawable(id, theme);
    }
}
