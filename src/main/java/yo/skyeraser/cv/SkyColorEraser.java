/*
 * Erases colour-matched pixels under a round brush. For each touched bitmap point it builds a mask
 * of the brush-circle pixels whose colour matches the pixel under the touch point, and records
 * that mask as one point of the current erase command. setStrokeWidth rebuilds a square circle
 * mask and a same-sized output bitmap; eraseColor reads the mask, compares source pixels through
 * ColorKillerUtils and paints matches into the output bitmap. Calls must go setUndoHolder, then
 * startPath, then any number of eraseColor, then stopPath, because startPath hands a new command
 * to the undo holder and eraseColor adds to that command.
 */
package yo.skyeraser.cv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import yo.skyeraser.core.model.SkyColorEraseCommand;
import yo.skyeraser.core.model.UndoHolder;
import yo.skyeraser.core.model.UndoHolderImplNew;
import yo.skyeraser.utils.Logger;

public class SkyColorEraser {

    public static final String LOG_TAG = "SkyColorEraser";

    public static final int ERASER_BRUSH_COLOR = Color.RED;

    /**
     * Red fill in SRC mode without anti-aliasing, so each painted pixel is fully opaque red and
     * the mask has hard edges.
     */
    private Paint mySmartEraserBufferPaint = new Paint();

    private Bitmap mySmartEraserBufferBitmap;

    private Canvas mySmartEraserBufferCanvas;

    /**
     * Brush mask: the pixels of a filled circle in a strokeWidth square, stored row by row;
     * non-zero entries mark pixels inside the brush.
     */
    private int[] mySmartEraserBuffer;

    private int myStrokeWidth;

    private UndoHolder myUndoHolder;

    private SkyColorEraseCommand myCurrentCommand;

    public SkyColorEraser(float strokeWidth) {
        mySmartEraserBufferPaint.setStyle(Paint.Style.FILL);
        mySmartEraserBufferPaint.setAntiAlias(false);
        mySmartEraserBufferPaint.setColor(ERASER_BRUSH_COLOR);
        mySmartEraserBufferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

        setStrokeWidth(strokeWidth);
    }

    /**
     * Frees the previous output bitmap and draws the circle once to capture its pixels into the
     * mask. It then clears the bitmap so it can serve as the per-point output.
     */
    private void initBuffers() {
        recycle();

        int halfStrokeWidth = myStrokeWidth / 2;

        mySmartEraserBufferBitmap = Bitmap.createBitmap(myStrokeWidth, myStrokeWidth, Bitmap.Config.ARGB_8888);
        mySmartEraserBufferCanvas = new Canvas(mySmartEraserBufferBitmap);
        mySmartEraserBuffer = new int[myStrokeWidth * myStrokeWidth];

        mySmartEraserBufferCanvas.drawColor(Color.TRANSPARENT);
        // Centre at width/2 with radius width/2. The even width from setStrokeWidth makes these
        // exact, e.g. 16 gives centre 8 and radius 8.
        mySmartEraserBufferCanvas.drawCircle(mySmartEraserBufferCanvas.getWidth() / 2, mySmartEraserBufferCanvas.getWidth() / 2, halfStrokeWidth, mySmartEraserBufferPaint);
        mySmartEraserBufferBitmap.getPixels(mySmartEraserBuffer, 0, mySmartEraserBufferBitmap.getWidth(),
                0, 0, mySmartEraserBufferBitmap.getWidth(), mySmartEraserBufferBitmap.getHeight());
        mySmartEraserBufferBitmap.eraseColor(Color.TRANSPARENT);
    }

    public void recycle() {
        if (mySmartEraserBufferBitmap != null) {
            mySmartEraserBufferBitmap.recycle();
        }
    }

    /**
     * bmpXStart and bmpYStart are bitmap pixel coordinates; a point outside the bitmap returns
     * early and adds nothing to the command.
     */
    public void eraseColor(Bitmap bitmap, int bmpXStart, int bmpYStart) {
        Logger.v(LOG_TAG, "eraseColor: bmpXStart=%d, bmpYStart=%d", bmpXStart, bmpYStart);

        int offset = myStrokeWidth / 2;
        int bottom, left, right, top;
        bottom = top = left = right = 0;

        // Clips the brush square to the bitmap. Stroke 20 at (5, 30) in a 100x100 bitmap gives
        // rect (0, 20, 15, 40) and brush rect (-5, 20, 15, 40).
        if (bmpXStart - offset > 0) {
            left = bmpXStart - offset;
        }
        if (bmpYStart - offset > 0) {
            top = bmpYStart - offset;
        }
        if (bmpXStart + offset < bitmap.getWidth()) {
            right = bmpXStart + offset;
        } else {
            right = bitmap.getWidth();
        }
        if (bmpYStart + offset < bitmap.getHeight()) {
            bottom = bmpYStart + offset;
        } else {
            bottom = bitmap.getHeight();
        }

        Rect rect = new Rect(left, top, right, bottom);
        Rect brushRect = new Rect(
                bmpXStart - offset,
                bmpYStart - offset,
                bmpXStart + offset,
                bmpYStart + offset
        );
        Rect bmpRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        if (!bmpRect.contains(bmpXStart, bmpYStart)) {
            Logger.v(LOG_TAG, "eraseColor: skipping point.");
            return;
        }

        // The pixel under the touch point is the colour each brush pixel is compared against.
        int controlColor = bitmap.getPixel(bmpXStart, bmpYStart);

        // Cleared for each point so the output holds only this point's matches.
        mySmartEraserBufferBitmap.eraseColor(Color.TRANSPARENT);

        int[] controlChannels = new int[4];
        int[] pixelChannels = new int[4];

        int[] rectPixels = new int[rect.width() * rect.height()];

        // A single read of the clipped area replaces a getPixel call per brush pixel; rectPixels
        // is indexed relative to rect.
        bitmap.getPixels(rectPixels, 0, rect.width(), left, top, rect.width(), rect.height());

        int rectOffsetX = 0;
        int rectOffsetY = 0;

        // When the brush sticks out past the left or top edge, mask coordinates are shifted by the
        // cut amount to index rectPixels. In the example above rectOffsetX is 5, so mask x=5 maps
        // to rect column 0, which is bitmap x 0.
        if (brushRect.left < rect.left) {
            rectOffsetX = rect.left - brushRect.left;
        }

        if (brushRect.top < rect.top) {
            rectOffsetY = rect.top - brushRect.top;
        }

        for (int y = 0; y < mySmartEraserBufferCanvas.getHeight(); y++) {
            for (int x = 0; x < mySmartEraserBufferCanvas.getWidth(); x++) {
                int index = mySmartEraserBufferCanvas.getWidth() * y + x;
                if (mySmartEraserBuffer[index] != 0) {
                    int bmpPixelX = x + brushRect.left;
                    int bmpPixelY = y + brushRect.top;
                    if (bmpPixelX < 0
                            || bmpPixelX > bitmap.getWidth()
                            || bmpPixelY < 0
                            || bmpPixelY > bitmap.getHeight()) {
                        continue;
                    }
                    // Rect.contains excludes the right and bottom edges, so this also drops x ==
                    // width and y == height, which the check above lets through.
                    if (!bmpRect.contains(bmpPixelX, bmpPixelY)) {
                        continue;
                    }

                    int rectIndex = (x - rectOffsetX) + (y - rectOffsetY) * rect.width();

                    int pixelColor = rectPixels[rectIndex];
                    ColorKillerUtils.argbToChannels(pixelColor, pixelChannels);
                    ColorKillerUtils.argbToChannels(controlColor, controlChannels);

                    // Only pixels for which pixelsCompare returns a positive result are painted
                    // into the output; the others stay transparent.
                    if (ColorKillerUtils.pixelsCompare(pixelChannels, controlChannels) > 0) {
                        mySmartEraserBufferCanvas.drawPoint(x, y, mySmartEraserBufferPaint);
                    }
                }
            }
        }

        // Needs startPath to have run first. The same output bitmap object is passed for every
        // point.
        myCurrentCommand.addPoint(bmpXStart, bmpYStart, mySmartEraserBufferBitmap);

        // Only an UndoHolderImplNew holder is told to invalidate its red cache after the command
        // changes.
        if (myUndoHolder instanceof UndoHolderImplNew) {
            ((UndoHolderImplNew)myUndoHolder).invalidateRedCache();
        }
        Logger.v(LOG_TAG, "eraseColor: finished");
    }

    public void setUndoHolder(UndoHolder undoHolder) {
        myUndoHolder = undoHolder;
    }

    public void setStrokeWidth(float strokeWidth) {
        Logger.v(LOG_TAG, "setStrokeWidth: strokeWidth=%f", strokeWidth);
        // Truncates, then rounds odd widths up to even, e.g. 15.7 becomes 15 and then 16, before
        // rebuilding the mask for the new size.
        myStrokeWidth = (int) strokeWidth;
        if (myStrokeWidth % 2 != 0) {
            myStrokeWidth += 1;
        }
        initBuffers();
    }

    public void startPath() {
        Logger.v(LOG_TAG, "startPath");

        myCurrentCommand = new SkyColorEraseCommand();
        // The radius is half the even stroke width, matching the circle drawn into the mask.
        myCurrentCommand.setSmartEraserRadius(myStrokeWidth / 2);
        myUndoHolder.saveCommand(myCurrentCommand);
    }

    public void stopPath() {
        Logger.v(LOG_TAG, "stopPath");

        myCurrentCommand = null;
    }

}
