// Stand-in for the support library's ContextCompat; hands on to android.content.Context.
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** ContextCompat. */
public class ContextCompat {
    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
