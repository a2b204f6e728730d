// Stand-in for the support library's MotionEventCompat, under the obfuscated name InteractionManager calls; hands on to android.view.MotionEvent.
package android.support.v4.view;

import android.view.MotionEvent;

/** MotionEventCompat. */
public class s {
    public static int a(MotionEvent event) {
        return event.getActionMasked();
    }
}
