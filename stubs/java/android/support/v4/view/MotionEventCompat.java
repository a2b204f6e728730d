// Stand-in for the support library's MotionEventCompat; hands on to android.view.MotionEvent.
package android.support.v4.view;

import android.view.MotionEvent;

/** MotionEventCompat. */
public class MotionEventCompat {
    public static int getActionMasked(MotionEvent event) {
        return event.getActionMasked();
    }

    public static int getActionIndex(MotionEvent event) {
        return event.getActionIndex();
    }
}
