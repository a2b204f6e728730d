/*
 * Draws a round magnifier showing an enlarged patch of a source bitmap, centred on a chosen image
 * position and placed above the touch point. Each draw rebuilds the glass image in
 * getCircleBitmap: it fills a black disc, draws the scaled source over it with SRC_IN so only the
 * disc keeps image pixels, and adds a border ring. draw then positions that image and clamps it to
 * the visible area, and onDraw paints it through the inverted matrix with an optional centre
 * cross. setInvertedMatrix and setShaderBitmap must be called before the first draw, since draw
 * reads both without checking for null.
 */
package yo.skyeraser.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import rs.lib.DeviceProfile;

public class MagnifyGlassDrawable extends Drawable {

    public static final String LOG_TAG = "MagnifyGlassDrawable";

    /**
     * The glass is a fifth of the widest display width, e.g. 1080 gives 216 pixels.
     */
    private final int myGlassDiameter = DeviceProfile.getMaxDisplayWidth() / 5;

    private final Paint myShaderPaint = new Paint();

    private final Paint myGlassShapePaint;
    private final Paint myGlassBorderPaint;
    private final Paint myBitmapPaint;

    private Bitmap myShaderBitmap;
    private float myScreenX;
    private float myScreenY;

    private Matrix myInvertedMatrix;
    private Bitmap myGlassImageBitmap;
    /**
     * Draws into myGlassImageBitmap, which is reused for every frame.
     */
    private final Canvas myGlassImageCanvas;

    /**
     * Reused buffer for reading the inverted matrix values, so no array is allocated per draw.
     */
    private final float[] myMatrixValue;
    private final Matrix myGlassBitmapMatrix;
    private int myBitmapX;
    private int myBitmapY;

    private boolean myCenterCrossEnabled;
    private Rect myVisibleArea;

    public MagnifyGlassDrawable() {
        myShaderPaint.setAntiAlias(true);

        myGlassShapePaint = new Paint();
        myGlassShapePaint.setAntiAlias(true);
        myGlassShapePaint.setStrokeWidth(1);
        myGlassShapePaint.setColor(Color.BLACK);
        myGlassShapePaint.setStyle(Paint.Style.FILL);

        myGlassBorderPaint = new Paint();
        myGlassBorderPaint.setAntiAlias(false);
        myGlassBorderPaint.setColor(Color.BLACK);
        myGlassBorderPaint.setStyle(Paint.Style.STROKE);

        myBitmapPaint = new Paint();
        myBitmapPaint.setAntiAlias(true);
        myBitmapPaint.setDither(true);
        // SRC_IN keeps source pixels only where the destination, the black disc, is opaque, which
        // cuts the image to a circle.
        myBitmapPaint.setXfermode(new PorterDuffXfermode(
                PorterDuff.Mode.SRC_IN));

        myGlassImageBitmap = Bitmap.createBitmap(myGlassDiameter, myGlassDiameter, Bitmap.Config.ARGB_8888);
        myGlassImageCanvas = new Canvas(myGlassImageBitmap);

        myMatrixValue = new float[9];
        myGlassBitmapMatrix = new Matrix();
    }

    /**
     * After recycling, getCircleBitmap returns null and draw paints nothing.
     */
    public void recycle() {
        if (myGlassImageBitmap != null) {
            myGlassImageBitmap.recycle();
            myGlassImageBitmap = null;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Bitmap circleBitmap = getCircleBitmap(myShaderBitmap);

        if (circleBitmap != null) {
            float radius = circleBitmap.getWidth() * .5f;

            // Centres the glass horizontally on the touch point and puts its bottom edge one
            // radius above it, so the finger does not cover it. screenY 800 with a 216 glass gives
            // offsetY 800 - 216 - 108 = 476.
            int offsetX = (int)(myScreenX - circleBitmap.getWidth() / 2);
            int offsetY = (int)(myScreenY - circleBitmap.getHeight() - radius);

            // В связи с тем, что лупа смещена, необходимо ее "обрезать" по краю экрана
            if (myVisibleArea != null) {
                if (offsetY < myVisibleArea.top) {
                    // If the glass fits between the top of the visible area and the finger it is
                    // pinned to the top; otherwise it moves below the finger, one radius down.
                    if (myVisibleArea.top + circleBitmap.getHeight() < myScreenY) {
                        offsetY = myVisibleArea.top;
                    } else {
                        offsetY = (int)(myScreenY + radius);
                    }
                }
                // The left clamp takes priority; the right clamp only applies when the left edge
                // is already inside.
                if (offsetX < myVisibleArea.left) {
                    offsetX = myVisibleArea.left;
                } else if (offsetX + circleBitmap.getWidth() > myVisibleArea.right) {
                    offsetX = myVisibleArea.right - circleBitmap.getWidth();
                }
            }

            onDraw(
                    canvas,
                    offsetX,
                    offsetY,
                    circleBitmap
            );
        }
    }

    private void onDraw(Canvas canvas, float offsetX, float offsetY, Bitmap bitmap) {
        canvas.save();
        // Drawing goes through the inverted matrix, so the offsets and the cross are transformed
        // by it before reaching the canvas.
        canvas.concat(myInvertedMatrix);

        canvas.drawBitmap(bitmap, offsetX, offsetY, null);

        if (myCenterCrossEnabled) {
            int x = (int)(bitmap.getWidth() / 2 + offsetX);
            int y = (int)(bitmap.getHeight() / 2 + offsetY);
            // Each cross arm reaches a tenth of the glass diameter from the centre.
            int crossSize = myGlassDiameter / 10;
            canvas.drawLine(x, y - crossSize, x, y + crossSize, myGlassBorderPaint);
            canvas.drawLine(x - crossSize, y, x + crossSize, y, myGlassBorderPaint);
        }

        canvas.restore();
    }

    private Bitmap getCircleBitmap(Bitmap bitmap) {
        if (myGlassImageBitmap == null) {
            return null;
        }

        myGlassImageBitmap.eraseColor(Color.TRANSPARENT);
        int radius = myGlassDiameter / 2;
        // An opaque black disc that the following SRC_IN draw clips the image to.
        myGlassImageCanvas.drawCircle(radius, radius, radius, myGlassShapePaint);

        myInvertedMatrix.getValues(myMatrixValue);

        // The width ratio is integer division: 1000 / 216 gives 4.
        float scale = (1f / (myMatrixValue[Matrix.MSCALE_X])) * (bitmap.getWidth() / myGlassDiameter);
        // Scaling about the glass centre keeps the chosen image point in the middle. With MSCALE_X
        // 0.5 and the width ratio 4, scale is 2 * 4 = 8.
        myGlassBitmapMatrix.setScale(scale, scale, myGlassDiameter / 2, myGlassDiameter / 2);

        myGlassImageCanvas.save();
        myGlassImageCanvas.concat(myGlassBitmapMatrix);

        // Translates the source so image point (myBitmapX, myBitmapY) lands at the glass centre
        // before the scale is applied.
        myGlassImageCanvas.drawBitmap(bitmap, -(myBitmapX - radius), -(myBitmapY - radius), myBitmapPaint);
        myGlassImageCanvas.restore();

        // The border ring is drawn after the image so it sits on top of it.
        myGlassImageCanvas.drawCircle(radius, radius, radius, myGlassBorderPaint);

        return myGlassImageBitmap;
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    public void setShaderBitmap(Bitmap shaderBitmap) {
        myShaderBitmap = shaderBitmap;
    }

    public void move(float screenX, float screenY) {
        myScreenX = screenX;
        myScreenY = screenY;
    }

    /**
     * Also sets the image point shown at the glass centre; the two-argument move keeps the
     * previous one.
     */
    public void move(float screenX, float screenY, int imageX, int imageY) {
        move(screenX, screenY);

        myBitmapX = imageX;
        myBitmapY = imageY;
    }

    public void setGlassBorderWidth(int borderWidth) {
        myGlassBorderPaint.setStrokeWidth(borderWidth);
    }

    public void setInvertedMatrix(Matrix invertedMatrix) {
        myInvertedMatrix = invertedMatrix;
    }

    public void setVisibleArea(Rect visibleArea) {
        myVisibleArea = visibleArea;
    }

    public void setCenterCrossEnabled(boolean value) {
        myCenterCrossEnabled = value;
    }

}
