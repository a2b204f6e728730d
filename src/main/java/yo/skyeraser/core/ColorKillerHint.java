/*
 * Shows a magnifier-style swatch with the colour of one photo pixel while a finger drags, and
 * records that pixel as the point to remove. start stores the touch position on screen and in the
 * bitmap, the step divisor and the bitmap-to-screen matrix. move turns finger travel into a slower
 * bitmap offset, repaints the swatch and updates the shared Point. onDraw maps the current pixel
 * to the screen and draws the swatch above it. start must run before move, end or onDraw, because
 * it sets the divisor and the matrix they use.
 */
package yo.skyeraser.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

import rs.lib.DeviceProfile;

public class ColorKillerHint {
    private final Bitmap myPhoto;
    private final Bitmap myHint;
    private final Canvas myHintCanvas;
    private Paint myMaskPaint;
    private Paint rectPaint;

    private Bitmap myRedMask;
    private Matrix myMatrix;

    private int myScreenStartX;
    private int myScreenStartY;
    private int myBmpXStart;
    private int myBmpYStart;
    private int myStep;
    private int myHintWidth;
    private int myHintHeight;
    private int myCenterX;
    private int myCenterY;
    private Matrix myBmpToScr;
    private Point myPointToKill;
    private boolean myShowHint;


    public ColorKillerHint(Bitmap photo, Bitmap redMask, int color, int alpha) {
        myShowHint = true;
        myMaskPaint = new Paint();
        myMatrix = new Matrix();
        myPointToKill = new Point();
        myPhoto = photo;

        myMaskPaint.setColor(color);
        myMaskPaint.setAlpha(alpha);

        // The swatch is square, an eighth of the photo's longer side: a 1600x1200 photo gives a
        // 200x200 swatch.
        myHintWidth = Math.max(photo.getHeight(), photo.getWidth()) / 8;
        myHintHeight = myHintWidth;
        myHint = Bitmap.createBitmap(myHintWidth, myHintHeight, Bitmap.Config.ARGB_8888);

        myHintCanvas = new Canvas(myHint);
        rectPaint = new Paint();
        rectPaint.setColor(Color.BLACK);
        rectPaint.setStyle(Paint.Style.STROKE);

        myRedMask = redMask;
    }

    /**
     * Only the swatch bitmap is released; the photo and mask passed in are not recycled here.
     */
    public void recycle() {
        myHint.recycle();
    }

    public void onDraw(Canvas canvas, Matrix zoomMatrix, int deltaBmpX, int deltaBmpY) {
        if(myShowHint) {
            // Concatenating the inverse of zoomMatrix cancels that transform while the hint is drawn, so
            // the hint is not scaled by it.
            zoomMatrix.invert(myMatrix);

            canvas.save();
            canvas.concat(myMatrix);

            float[] pos = new float[2];
            // The delta offsets are added in bitmap pixels before the point is mapped to screen
            // coordinates.
            pos[0] = myCenterX + deltaBmpX;
            pos[1] = myCenterY + deltaBmpY;
            myBmpToScr.mapPoints(pos, pos);

            // The centre stays in bitmap pixels, so each redraw maps it afresh.
            int screenX = (int) pos[0];
            int screenY = (int) pos[1];

            // Subtracting the height puts the swatch's bottom-left corner at the mapped point, so
            // it sits above and to the right of the pixel.
            canvas.drawBitmap(myHint, screenX, screenY - myHintHeight, null);

            canvas.restore();
        }
    }

    public void start(int x, int y, int imageStartX, int imageStartY, Matrix bmpToScrTransform) {
        myScreenStartX = x;
        myScreenStartY = y;
        myBmpXStart = imageStartX;
        myBmpYStart = imageStartY;
        // The divisor grows with the display: a 1080-pixel maximum width gives a step of 27.
        myStep = DeviceProfile.getMaxDisplayWidth() / 40;
        myBmpToScr = bmpToScrTransform;

        move(x, y);
    }

    public void end(int x, int y) {
        move(x, y);
    }

    public void move(int x, int y) {

        // screen movement is scaled down so the bitmap point moves slowly under the finger
        int xDelta = (x - myScreenStartX) / myStep;
        int yDelta = (y - myScreenStartY) / myStep;

        // With a step of 27, a 54-pixel drag to the right moves bmpX by 2. Integer division
        // truncates toward zero, so a drag under 27 pixels leaves the pixel unchanged.
        int bmpX = myBmpXStart + xDelta;
        int bmpY = myBmpYStart + yDelta;
        myCenterX = bmpX;
        myCenterY = bmpY;

        // Outside the photo the hint is hidden and myPointToKill keeps the last in-bounds pixel.
        if (bmpX < myPhoto.getWidth() && bmpX >= 0 && bmpY < myPhoto.getHeight() && bmpY >= 0) {
            myShowHint = true;

            // drawColor fills the whole swatch, which wipes the previous pixel's colour and
            // overlay.
            myHintCanvas.drawColor(myPhoto.getPixel(bmpX, bmpY));
            myHintCanvas.drawRect(0, 0,
                    myHintHeight - 1,
                    myHintWidth - 1, rectPaint);
            // A nonzero mask pixel gets a tinted overlay in the constructor's colour and alpha.
            // The overlay is inset by one pixel so the top and left outline edges stay visible.
            if (myRedMask.getPixel(bmpX, bmpY) != 0) {
                myHintCanvas.drawRect(1, 1,
                        myHintHeight - 1,
                        myHintWidth - 1, myMaskPaint);
            }

            myPointToKill.set(bmpX, bmpY);
        } else {
            myShowHint = false;
        }
    }

    /**
     * The same Point instance is returned every time, so a caller holding it sees later moves.
     */
    public Point getPointToKill() {
        return myPointToKill;
    }
}
