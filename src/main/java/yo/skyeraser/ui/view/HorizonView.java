package yo.skyeraser.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.GravityCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import yo.skyeraser.R;
import yo.skyeraser.core.PhotoData;
import yo.skyeraser.ui.helper.MathOperations;

/**
 * This view shows the image with horizon line.
 * Horizon line can be moved by dragging inside the view.
 * The view always shows the whole image.
 */
public class HorizonView extends View {

    /**
     * Photo data with photo.
     */
    private PhotoData myPhotoData;

    /**
     * That's a drawable with a bubble-like shape to show.
     */
    private Drawable myThumbDrawable;

    /**
     * The paint for filling the area below the horizon.
     */
    private Paint myFillAreaPaint;

    private Rect myContainerRect = new Rect();
    private RectF myPhotoRectF = new RectF();

    private Rect myOutRect = new Rect();
    private RectF myOutRectF = new RectF();

    private float[] myTempPoints = new float[2];

    private Matrix myScaleMatrix = new Matrix();
    private Matrix myInvertedMatrix = new Matrix();

    public HorizonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Assign a new PhotoData.
     *
     * @param photoData new PhotoData
     */
    public void setPhotoData(PhotoData photoData) {
        myPhotoData = photoData;
        // A level of 0 counts as unset and defaults to half the photo height, e.g. 540 for a
        // 1080-pixel-high photo.
        if (myPhotoData.landscapeInfo.getHorizonLevel() == 0) {
            myPhotoData.landscapeInfo.setHorizonLevel(myPhotoData.photo.getHeight() / 2);
        }
        myFillAreaPaint = new Paint();
        myFillAreaPaint.setStyle(Paint.Style.FILL);
        myFillAreaPaint.setColor(getContext().getResources().getColor(R.color.sky_eraser_horizon_fill));
        myThumbDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.horizon_bubble, getContext().getTheme());
        if (myThumbDrawable != null)
            myThumbDrawable.setCallback(this);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (myPhotoData != null) {
            Bitmap image = myPhotoData.photo;

            final int imageWidth = image.getWidth();
            final int imageHeight = image.getHeight();

            // Default horizon level should be already set up but just in case.
            final int horizonLevel = myPhotoData.landscapeInfo.isHorizonLevelSet() ?
                    myPhotoData.landscapeInfo.getHorizonLevel() : imageHeight / 2;

            // Update borders.
            myContainerRect.set(0, 0, getWidth(), getHeight());
            // A photo larger than the view is scaled down to fit it whole.
            float fit = Math.min(1f, Math.min((float) getWidth() / imageWidth, (float) getHeight() / imageHeight));
            GravityCompat.apply(
                    Gravity.CENTER,
                    (int) (imageWidth * fit),
                    (int) (imageHeight * fit),
                    myContainerRect,
                    myOutRect,
                    Gravity.RELATIVE_LAYOUT_DIRECTION);
            // Maps photo pixels onto myOutRect as left by the call above. The inverse is kept so
            // onTouchEvent can map touches back to photo pixels.
            myPhotoRectF.set(0F, 0F, imageWidth, imageHeight);
            myOutRectF.set(myOutRect);
            myScaleMatrix.setRectToRect(myPhotoRectF, myOutRectF, Matrix.ScaleToFit.CENTER);
            myScaleMatrix.invert(myInvertedMatrix);

            // Draw the image.
            canvas.save();
            canvas.concat(myScaleMatrix);
            canvas.drawBitmap(image, 0F, 0F, null);
            // Drawn under the same matrix as the bitmap, so the fill stays aligned with the photo
            // rows from the horizon down to the bottom edge.
            canvas.drawRect(0, horizonLevel, imageWidth, imageHeight, myFillAreaPaint);
            // Restoring before the thumb keeps the thumb at its intrinsic size however the photo
            // is scaled.
            canvas.restore();

            // Draw thumb.
            myTempPoints[0] = 0F;
            myTempPoints[1] = horizonLevel;
            myScaleMatrix.mapPoints(myTempPoints);
            int thumbY = (int) myTempPoints[1];
            int thumbHeight = myThumbDrawable.getIntrinsicHeight();
            int thumbWidth = myThumbDrawable.getIntrinsicWidth();
            // The thumb is centred horizontally in the view and vertically on the horizon. E.g. a
            // 1080-wide view and a 96x64 thumb at y 400 give bounds 492, 368, 588, 432.
            int thumbLeft = (getWidth() - thumbWidth) / 2;
            int thumbTop = thumbY - thumbHeight / 2;
            int thumbRight = (getWidth() + thumbWidth) / 2;
            int thumbBottom = thumbY + thumbHeight / 2;
            myThumbDrawable.setBounds(thumbLeft, thumbTop, thumbRight, thumbBottom);
            myThumbDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean processed = false;

        // Before the first onDraw the inverted matrix is still identity, so touch coordinates are
        // used unchanged as photo pixels.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Map event by using the inverted matrix.
            float[] points = MathOperations.mapPoints(myInvertedMatrix, event);
            // Only the y coordinate matters for the horizon.
            int horizonLevel = (int) points[1];
            // Clamp to the photo height.
            int height = myPhotoData.photo.getHeight();
            // Keeps the level within 0..height inclusive. A drag above the photo gives 0 and one
            // below it gives the full height.
            if (horizonLevel < 0) {
                horizonLevel = 0;
            } else if (horizonLevel > height) {
                horizonLevel = height;
            }
            myPhotoData.landscapeInfo.setHorizonLevel(horizonLevel);
            invalidate();

            processed = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_DOWN) {

            // DOWN must return true for the view to receive the following MOVE events. UP is
            // consumed as well.
            processed = true;
        }

        return processed;
    }
}
