/*
 * Adapts the platform ScaleGestureDetector for listeners typed against this class. Each of the
 * three platform callbacks is forwarded at once with this wrapper in place of the platform
 * detector, and its return value is passed back. The getters read the wrapped detector, so they
 * report the gesture in progress.
 */
package yo.skyeraser.utils;

import android.content.Context;
import android.view.ScaleGestureDetector;

/**
 * A pinch detector whose listener receives this detector; it reports through the platform
 * detector it wraps.
 */
public class CustomScaleGestureDetector {
    private final ScaleGestureDetector myDetector;

    public CustomScaleGestureDetector(Context context, final SimpleOnScaleGestureListener listener) {
        myDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The listener gets the wrapper, not the platform detector, and reads the factor
                // and focus through the getters below.
                return listener.onScale(CustomScaleGestureDetector.this);
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return listener.onScaleBegin(CustomScaleGestureDetector.this);
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                listener.onScaleEnd(CustomScaleGestureDetector.this);
            }
        });
    }

    /**
     * This is the ratio of the current finger span to the previous one; fingers moving from 200 to
     * 220 px apart give 1.1.
     */
    public float getScaleFactor() {
        return myDetector.getScaleFactor();
    }

    public float getFocusX() {
        return myDetector.getFocusX();
    }

    public float getFocusY() {
        return myDetector.getFocusY();
    }

    /**
     * A listener with empty defaults; a pinch goes on while onScaleBegin returns true.
     */
    public static class SimpleOnScaleGestureListener {
        /**
         * Returning false leaves the event unhandled, so the platform detector keeps measuring
         * from the last handled span.
         */
        public boolean onScale(CustomScaleGestureDetector detector) {
            return false;
        }

        /**
         * A false here makes the platform detector drop the rest of this gesture.
         */
        public boolean onScaleBegin(CustomScaleGestureDetector detector) {
            return true;
        }

        public void onScaleEnd(CustomScaleGestureDetector detector) {
        }
    }
}
