package yo.skyeraser.ui.helper;

import android.graphics.Matrix;
import android.view.MotionEvent;

/**
 * Geometry helpers for touch handling.
 */
public class MathOperations {
    /**
     * The event's position mapped through the matrix, as {x, y}.
     */
    public static float[] mapPoints(Matrix matrix, MotionEvent event) {
        float[] points = {event.getX(), event.getY()};
        matrix.mapPoints(points);
        return points;
    }
}
