package yo.skyeraser.utils;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Utilities for scaling and moving shapes
 */
public final class ScalingUtils {

    private ScalingUtils() {
    }

    /**
     * Scale a bitmap of size of the rectangle with width {@code srcWidth}
     * and height {@code srcHeight},
     * so that it fits to the rectangle with width {@code dstWidth}
     * and height {@code dstHeight}
     * and it is centered in the displayed rectangular.
     *
     * @param dstWidth  width of the displaying bitmap
     * @param dstHeight height of the displaying bitmap
     * @param srcWidth  width of the image being displayed
     * @param srcHeight height of the image being displayed
     * @param matrix    the matrix which is set to the transformation
     */
    public static void fitToCenter(int dstWidth, int dstHeight, int srcWidth, int srcHeight, Matrix matrix) {
        // CENTER keeps the aspect ratio, fits the source inside the destination and centers it.
        // This replaces any previous matrix content.
        matrix.setRectToRect(new RectF(0, 0, srcWidth, srcHeight), new RectF(0, 0, dstWidth, dstHeight), Matrix.ScaleToFit.CENTER);
    }

    /**
     * Move the rectangle {@code rect} to the center with corresponding {@code centerX} and {@code centerY} coordinates
     */
    public static void moveToCenter(Rect rect, int centerX, int centerY) {
        // Rect centers are integers rounded down, so odd sizes can end up half a pixel off.
        rect.offset(centerX - rect.centerX(), centerY - rect.centerY());
    }

    /**
     * Change {@code oldRect} so that it will be displayed within the {@code desired} rect without stretching and with
     * its display domain preserved.
     * As the result side at least of one passed rect will be the same
     *
     * @param oldRect old rect
     * @param desired desired rect
     */
    public static void changeToFit(RectF oldRect, RectF desired) {
        // e.g. 200x100 gives an aspect ratio of 2.
        float aspectRatio = oldRect.width() / oldRect.height();

        if (oldRect.width() < desired.width()) {
            // diffX is negative, so inset grows the rect on both sides with its ratio kept. E.g.
            // width 100 against 200 gives 50 more on each side; with ratio 2 the height grows 25
            // per side.
            float diffX = oldRect.width() - desired.width();
            oldRect.inset(diffX / 2, (diffX / aspectRatio) / 2);
        }
        // This is checked after the width step, which may already have made the height large
        // enough.
        if (oldRect.height() < desired.height()) {
            float diffY = oldRect.height() - desired.height();
            oldRect.inset((diffY * aspectRatio) / 2, diffY / 2);
        }
        // Once the rect covers the desired size, shift it so no edge of the desired rect is left
        // uncovered.
        if (oldRect.width() >= desired.width() && oldRect.height() >= desired.height()) {
            if (oldRect.left > desired.left) oldRect.offsetTo(desired.left, oldRect.top);
            if (oldRect.top > desired.top) oldRect.offsetTo(oldRect.left, desired.top);
            if (oldRect.right < desired.right) oldRect.offset(desired.right - oldRect.right, 0);
            if (oldRect.bottom < desired.bottom) oldRect.offset(0, desired.bottom - oldRect.bottom);
        }
    }

    /**
     * Scales the image uniformly (maintaining the image's aspect ratio) so that
     * both dimensions (width and height) of the image will be equal to or
     * larger than the corresponding dimension of the destination.
     * The image is then centered in the destination.
     */
    public static void centerCrop(int srcWidth, int srcHeight, int dstWidth, int dstHeight, Matrix matrix) {
        float scale;
        float dx = 0, dy = 0;

        // Cross-multiplying compares the aspect ratios without division. A relatively wider source
        // matches heights and crops its width.
        if (srcWidth * dstHeight > dstWidth * srcHeight) {
            scale = (float) dstHeight / srcHeight;
            // E.g. 200x100 into 100x100 gives scale 1 and dx = (100 - 200) / 2 = -50.
            dx = (dstWidth - srcWidth * scale) * 0.5f;
        } else {
            scale = (float) dstWidth / srcWidth;
            dy = (dstHeight - srcHeight * scale) * 0.5f;
        }

        // The matrix is not reset, so any transform it already holds applies before this scale.
        matrix.postScale(scale, scale);
        matrix.postTranslate(Math.round(dx), Math.round(dy));
    }

    /**
     * Produce 2D interpolation between two rectangles
     *
     * @param resultRect result rectangle, into which interpolated rect will be put
     * @param value      value from 0 to 1
     * @param startRect  rect to interpolate from
     * @param finishRect rect to interpolate to
     */
    public static void interpolateRect(RectF resultRect, float value, RectF startRect, RectF finishRect) {
        // A value of 0 gives startRect and 1 gives finishRect; values outside that range
        // extrapolate.
        resultRect.left = startRect.left * (1 - value) + finishRect.left * value;
        resultRect.top = startRect.top * (1 - value) + finishRect.top * value;
        resultRect.right = startRect.right * (1 - value) + finishRect.right * value;
        resultRect.bottom = startRect.bottom * (1 - value) + finishRect.bottom * value;
    }

    public static void fitWidthAndMoveToBottom(int width, int height, Rect dstRect, Matrix dstMatrix) {
        // E.g. 100x50 into a 200-wide rect with top 0 and height 300 gives scale 2 and dy = 300 -
        // 100 = 200, so the bottom edges meet.
        float scaleToFitWidth = dstRect.width() / (float) width;
        float dx = dstRect.left;
        float dy = dstRect.top + dstRect.height() - (height * scaleToFitWidth);
        dstMatrix.postScale(scaleToFitWidth, scaleToFitWidth);
        dstMatrix.postTranslate(dx, dy);
    }

}
