/*
 * Draws a photo bitmap through a shared position matrix and lets the user pan and pinch-zoom it,
 * keeping the matrix within limits set by the layers coordinator. The constructor takes its
 * starting matrix from the coordinator, registers as the coordinator's current-matrix source and
 * submits the matrix once. Touch events go to the platform scale detector and, between scales, to
 * a move helper that edits the same matrix in place. Each change is submitted back to the
 * coordinator. When a finger lifts while the matrix is rejected, a short animation moves the photo
 * to the coordinator's valid rectangle.
 */
package yo.skyeraser.core.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import yo.skyeraser.utils.CustomScaleGestureDetector;
import yo.skyeraser.utils.Logger;
import yo.skyeraser.utils.ScalingUtils;
import yo.skyeraser.utils.TouchMoveHelper;

public class PhotoLayer implements LayersCoordinator.GetCurrentMatrixCallback {
    public final static String LOG_TAG = "PhotoLayer";
    private final LayersCoordinator layersCoordinator;
    private final TouchMoveHelper touchMoveHelper;
    private final ScaleGestureDetector myScaleDetector;
    private final CustomScaleGestureDetector myCustomScaleDetector;

    /**
     * Shared by reference with the move helper, the coordinator and the animation, so every path
     * edits this one matrix in place instead of replacing it.
     */
    private final Matrix positionMatrix;

    private final Bitmap sourceBitmap;

    /**
     * Set by either scale listener's onScaleEnd and cleared on the next touch event, which then
     * restarts the paused move helper from that event.
     */
    private boolean myIsScaleInterrupted;

    private final ScaleListener myScaleListener;
    private CustomScaleListener myCustomScaleListener;

    public void setPhotoEventListener(PhotoEventListener photoEventListener) {
        myPhotoEventListener = photoEventListener;
    }

    private PhotoEventListener myPhotoEventListener;

    public PhotoLayer(Context context, LayersCoordinator layersCoordinator, Bitmap bitmap) {
        this.layersCoordinator = layersCoordinator;

        sourceBitmap = bitmap;
        // Must be assigned before the move helper is built, since the helper is handed this same
        // matrix object.
        positionMatrix = layersCoordinator.getStartPhotoMatrix();
        layersCoordinator.setGetCurrentMatrixCallback(this);
        myScaleListener = new ScaleListener();
        myCustomScaleListener = new CustomScaleListener();
        myScaleDetector = new ScaleGestureDetector(context, myScaleListener);
        myCustomScaleDetector = new CustomScaleGestureDetector(context, myCustomScaleListener);
        touchMoveHelper = new TouchMoveHelper(positionMatrix, layersCoordinator);
        layersCoordinator.submitPositionMatrix(positionMatrix);
    }

    public void onDraw(Canvas canvas){
        canvas.drawBitmap(sourceBitmap, positionMatrix, null);
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean isEventProcessed = true;
        // The detector always sees the event first, so the move branch below can ask whether a
        // scale is running after this event.
        boolean isScaleInProgress = myScaleDetector.onTouchEvent(event);
        if (myIsScaleInterrupted) {
            // The event that follows a scale only re-seeds the move helper and is not itself
            // applied as a move, which keeps the photo from jumping when a finger lifts mid-pinch.
            touchMoveHelper.resume(event);
            myIsScaleInterrupted = false;
        }
        else {
            if (!myScaleDetector.isInProgress()) {
                if (touchMoveHelper.onTouchEvent(event))
                    handleAction(event);
            }
            else {
                // A second finger started a pinch while dragging, so the drag is paused and later
                // resumed instead of fighting the scale over the matrix.
                if (touchMoveHelper.isInProgress())
                    touchMoveHelper.pause();
            }
            // The return value follows only the scale detector's result, not whether the move
            // helper changed the matrix.
            if (isScaleInProgress)
                handleAction(event);
            else
                isEventProcessed = false;
        }
        return isEventProcessed;
    }

    /**
     * Redraws, then submits the matrix; the corrective animation only starts on ACTION_UP, so the
     * photo may sit outside limits while the finger is still down.
     */
    private void handleAction(MotionEvent event) {
        layersCoordinator.invalidate();
        boolean isPositionMatrixOk = layersCoordinator.submitPositionMatrix(positionMatrix);
        if (event.getAction() == MotionEvent.ACTION_UP && !isPositionMatrixOk) {
            interpolateTransition(layersCoordinator.getValidBitmapRect());
        }
    }

    /**
     * A null rectangle is a no-op. The start rectangle is the bitmap's bounds mapped through the
     * current matrix, i.e. where the photo is on screen now.
     */
    public void interpolateTransition(RectF dstRect) {
        if (dstRect != null) {
            RectF src = new RectF(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
            RectF startRect = new RectF();
            positionMatrix.mapRect(startRect, src);
            layersCoordinator.startAnimation(new BitmapAnimation(src, startRect, dstRect));
        }
    }

    @Override
    public Matrix getCurrentMatrix() {
        return positionMatrix;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        public static final String LOG_TAG = "PhotoLayer::ScaleListener";
        private float myLastFocusX = 0f;
        private float myLastFocusY = 0f;
        private Matrix myScaleMatrix = new Matrix();
        private Matrix myTempPositionMatrix = new Matrix();

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (myPhotoEventListener != null)
                myPhotoEventListener.onPhotoScale();
            float scaleFactor = detector.getScaleFactor();
            float focusX = detector.getFocusX();
            float focusY = detector.getFocusY();

            myScaleMatrix.reset();
            myScaleMatrix.postTranslate(-focusX, -focusY);
            myScaleMatrix.postScale(scaleFactor, scaleFactor);
            float dx = focusX - myLastFocusX;
            float dy = focusY - myLastFocusY;
            myScaleMatrix.postTranslate(focusX + dx, focusY + dy);
            myTempPositionMatrix.set(positionMatrix);
            myTempPositionMatrix.postConcat(myScaleMatrix);
            if (layersCoordinator.isPositionMatrixOk(myTempPositionMatrix))
                positionMatrix.postConcat(myScaleMatrix);
            else {
                myScaleMatrix.reset();
                myScaleMatrix.postTranslate(-focusX, -focusY);
                myScaleMatrix.postScale(scaleFactor, scaleFactor);
                myScaleMatrix.postTranslate(focusX, focusY);
                Matrix correctedScaleMatrix = layersCoordinator.getCorrectScaleMatrix(myScaleMatrix);
                if (correctedScaleMatrix != null) {

                    correctedScaleMatrix.postTranslate(dx, dy);
                    if (layersCoordinator.getCorrectMoveMatrix(correctedScaleMatrix) == null)
                        return true;

                    positionMatrix.postConcat(correctedScaleMatrix);
                }
            }
            myLastFocusX = focusX;
            myLastFocusY = focusY;
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            Logger.v(LOG_TAG, "onScaleBegin: detector=%s", detector);
            // Seeding the last focus with the starting focus makes the first onScale see dx = dy =
            // 0.
            myLastFocusX = detector.getFocusX();
            myLastFocusY = detector.getFocusY();
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            Logger.v(LOG_TAG, "onScaleEnd:");
            myIsScaleInterrupted = true;
        }
    }

    private class CustomScaleListener extends CustomScaleGestureDetector.SimpleOnScaleGestureListener {
        public static final String LOG_TAG = "PhotoLayer::ScaleListener";
        private float myLastFocusX = 0f;
        private float myLastFocusY = 0f;
        private Matrix myScaleMatrix = new Matrix();
        private Matrix myTempPositionMatrix = new Matrix();

        @Override
        public boolean onScale(CustomScaleGestureDetector detector) {
            if (myPhotoEventListener != null)
                myPhotoEventListener.onPhotoScale();
            float scaleFactor = detector.getScaleFactor();
            float focusX = detector.getFocusX();
            float focusY = detector.getFocusY();

            myScaleMatrix.reset();
            myScaleMatrix.postTranslate(-focusX, -focusY);
            myScaleMatrix.postScale(scaleFactor, scaleFactor);
            float dx = focusX - myLastFocusX;
            float dy = focusY - myLastFocusY;
            myScaleMatrix.postTranslate(focusX + dx, focusY + dy);
            myTempPositionMatrix.set(positionMatrix);
            myTempPositionMatrix.postConcat(myScaleMatrix);
            if (layersCoordinator.isPositionMatrixOk(myTempPositionMatrix))
                positionMatrix.postConcat(myScaleMatrix);
            else {
                myScaleMatrix.reset();
                myScaleMatrix.postTranslate(-focusX, -focusY);
                myScaleMatrix.postScale(scaleFactor, scaleFactor);
                myScaleMatrix.postTranslate(focusX, focusY);
                Matrix correctedScaleMatrix = layersCoordinator.getCorrectScaleMatrix(myScaleMatrix);
                if (correctedScaleMatrix != null) {

                    correctedScaleMatrix.postTranslate(dx, dy);
                    if (layersCoordinator.getCorrectMoveMatrix(correctedScaleMatrix) == null)
                        return true;

                    positionMatrix.postConcat(correctedScaleMatrix);
                }
            }
            myLastFocusX = focusX;
            myLastFocusY = focusY;
            return true;
        }

        @Override
        public boolean onScaleBegin(CustomScaleGestureDetector detector) {
            Logger.v(LOG_TAG, "onScaleBegin: detector=%s", detector);
            myLastFocusX = detector.getFocusX();
            myLastFocusY = detector.getFocusY();
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(CustomScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            Logger.v(LOG_TAG, "onScaleEnd:");
            myIsScaleInterrupted = true;
        }
    }

    public interface PhotoEventListener {
        void onPhotoScale();
    }

    private class BitmapAnimation extends Animation {
        private final RectF bitmapRect = new RectF();
        private final RectF startRect = new RectF();
        private final RectF endRect = new RectF();
        private final RectF currentRect = new RectF();

        /**
         * The rectangles are copied into the animation's own fields, so the caller may reuse its
         * objects. Runs 300 ms with ease-in-out timing.
         */
        private BitmapAnimation(RectF bitmapRect, RectF startRect, RectF endRect) {
            this.bitmapRect.set(bitmapRect);
            this.startRect.set(startRect);
            this.endRect.set(endRect);
            setDuration(300L);
            setInterpolator(new AccelerateDecelerateInterpolator());
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Each frame interpolates the rectangle, then refits the whole bitmap into it with
            // CENTER, which keeps the aspect ratio, so the photo stays undistorted even if the two
            // rectangles differ in shape.
            ScalingUtils.interpolateRect(currentRect, interpolatedTime, startRect, endRect);
            positionMatrix.setRectToRect(bitmapRect, currentRect, Matrix.ScaleToFit.CENTER);
            layersCoordinator.submitPositionMatrix(positionMatrix);
            layersCoordinator.invalidate();
        }
    }
}
