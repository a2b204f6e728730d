// Stand-in for the support library's ContextCompat, under the name the code calls; hands on to android.content.Context.
package android.support.v4.b;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** ContextCompat. */
public class d {
    public static Drawable a(Context context, int id) {
        return context.getDrawable(id);
    }

    public static int c(Context context, int id) {
        return context.getColor(id);
    }
}
