/*
 * Holds the geometry shared by the crop view and its layers: the view size, the bitmap size, the
 * padded frame rect, and the bitmap-to-screen matrix kept together with its inverse. Layers
 * propose a matrix through submitPositionMatrix, which stores it and reports whether the mapped
 * bitmap still covers the frame. getCorrectScaleMatrix and getCorrectMoveMatrix adjust a proposed
 * screen-space change so that the bitmap stays aligned with the frame. Crop, pivot and scale
 * queries map the frame back into bitmap coordinates. Pivot and scale are also rescaled by the
 * real photo sample size so they are in full-resolution pixels. An animation lock blocks touch
 * handling while an animation runs.
 */
package yo.skyeraser.core.editor;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;

import rs.lib.pixi.Size;

import yo.lib.stage.landscape.LandscapeInfo;
import yo.skyeraser.utils.Logger;
import yo.skyeraser.utils.ScalingUtils;

/**
 * Coordinates the work of CropImageView, PhotoLayer and PreviewFrameLayer.
 */
public class LayersCoordinator {

   /**
    * Supplies a layer's current matrix; it is stored by setGetCurrentMatrixCallback.
    */
   interface GetCurrentMatrixCallback {
      Matrix getCurrentMatrix();
   }

   private static final String LOG_TAG = "LayersCoordinator";
   private final View baseView;

   private LandscapeInfo.OrientationInfo myLandscapeOrientationInfo;
   private int viewHeight;
   private int viewWidth;
   private int bitmapWidth;
   private int bitmapHeight;
   /**
    * Set once in the constructor as 5 mm and 10 mm converted to pixels with the display metrics.
    */
   private final int framePadding;
   private final int minimalVisibleImageHeight;
   private Size myViewUndisclosedSize;

   /**
    * bmp2ScrMatrix maps bitmap pixels to screen pixels, and scr2BmpMatrix is refreshed as its
    * inverse on each submit.
    */
   private final Matrix bmp2ScrMatrix = new Matrix();
   private final Matrix scr2BmpMatrix = new Matrix();

   private final Rect frameRect = new Rect();
   private final RectF frameRectF = new RectF();

   // used in calculations to reduce allocations
   private final Rect reuseRect = new Rect();
   /**
    * Scratch rects shared by several methods. getCorrectScaleMatrix, getCorrectMoveMatrix,
    * isPositionMatrixOk and getValidBitmapRect all overwrite them, so their contents do not
    * survive across calls.
    */
   private final RectF reuseRectF = new RectF();
   private final RectF reuseRectF2 = new RectF();

   /**
    * Scale correction and move correction each have their own scratch matrix.
    */
   private Matrix myTempScalePositionMatrix = new Matrix();
   private Matrix myTempMovePositionMatrix = new Matrix();

   private GetCurrentMatrixCallback currentMatrixCallback;
   private boolean locked;
   private int myRealPhotoSampleSize = 1;

   /**
    * Kept only so that the log line is written when validity changes, not on every submit.
    */
   private boolean myLastPositionMatrixStatus;

   public LayersCoordinator(View baseView) {
      this.baseView = baseView;

      framePadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 5f, baseView.getContext().getResources().getDisplayMetrics());
      // Image will be that many pixels from the bottom
      minimalVisibleImageHeight = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_MM, 10f, baseView.getContext().getResources().getDisplayMetrics());

      // At construction viewWidth and viewHeight are still 0, so with padding p the frame is
      // Rect(p, p, -p, 0) until setViewSize sets a real one.
      setFrameRect(getStartFrameRect());
   }

   public void setFrameRect(Rect rect) {
      Logger.v(LOG_TAG, "setFrameRect: rect=%s", rect);

      frameRect.set(rect);
      frameRectF.set(rect);
   }

   public int getFramePadding() {
      return framePadding;
   }

   /**
    * @param matrix new position matrix
    * @return true if position matrix is valid and applied successfully; false otherwise
    */
   public boolean submitPositionMatrix(Matrix matrix) {
      // The matrix is stored even when the check fails, so the caller decides what to do with a
      // false result.
      submitPositionMatrixInternal(matrix);
      boolean positionMatrixOk = isPositionMatrixOk(matrix);
      if(myLastPositionMatrixStatus != positionMatrixOk) {
         Logger.v(LOG_TAG, "submitPositionMatrix: positionMatrixOk=%b", positionMatrixOk);
      }

      myLastPositionMatrixStatus = positionMatrixOk;

      return positionMatrixOk;
   }

   public Size getViewSize() {
      return new Size(viewWidth, viewHeight);
   }

   /**
    * After intersect, reuseRect holds the overlap, so the left and right checks pass only when the
    * overlap spans the whole frame width. Example: with frame (20,20,1060,1800) and the bitmap
    * mapped to (0,100,1080,2000), the bottom 2000 is at least 1800, the top 100 is well above 1800
    * minus the 10 mm margin, and the overlap is (20,100,1060,1800), so the matrix is valid.
    */
   public boolean isPositionMatrixOk(Matrix matrix) {
      reuseRectF.set(0, 0, bitmapWidth, bitmapHeight);
      matrix.mapRect(reuseRectF);
      reuseRectF.round(reuseRect);
      boolean bottomVisible = reuseRect.bottom >= frameRect.bottom;
      boolean spaceToBottomOk = reuseRect.top <= frameRect.bottom - minimalVisibleImageHeight;
      boolean intersected = reuseRect.intersect(frameRect.left, frameRect.top, frameRect.right, frameRect.bottom);

      return bottomVisible && spaceToBottomOk &&
            intersected && reuseRect.left <= frameRect.left && reuseRect.right >= frameRect.right;
   }

   public Matrix getCorrectScaleMatrix(Matrix matrix) {
      RectF dest = reuseRectF;
      RectF desired = reuseRectF2;

      // desired holds the bitmap bounds under the stored matrix; dest holds the bounds under the
      // stored matrix followed by the proposed change.
      calculatePositionRect(bmp2ScrMatrix, desired);
      recalculateMatrixAndRect(bmp2ScrMatrix, myTempScalePositionMatrix, matrix, dest);
      // Only a bitmap that would become narrower is corrected; a wider result passes unchanged.
      boolean spaceToRightHidden = dest.width() < desired.width();

      if (spaceToRightHidden) {
         int calculateMaxDestWidth = Math.round(desired.width());
         int calculateMaxFrameWidth = Math.round(frameRectF.width());
         // If the current width already fits within the frame width, the shrink is refused by
         // returning null.
         if (calculateMaxDestWidth <= calculateMaxFrameWidth) {
            return null;
         }

         float want = dest.width();
         float needed = frameRectF.width();

         // could not find multi-dimensional solution, then its ok to scale by 1 dimension
         if (want < needed) {
            // Example: frame width 1040 and proposed width 800 give xScale 1.3. The scale is
            // applied to both axes about the origin, so the width becomes 1040 again.
            float xScale = frameRectF.width() / dest.width();
            matrix.postScale(xScale, xScale);
            recalculateMatrixAndRect(bmp2ScrMatrix, myTempScalePositionMatrix, matrix, dest);
         }
      }

      return matrix;
   }

   public Matrix getCorrectMoveMatrix(Matrix matrix) {
      RectF wantedDest = reuseRectF;
      RectF frame = reuseRectF2;

      recalculateMatrixAndRect(bmp2ScrMatrix, myTempMovePositionMatrix, matrix, wantedDest);
      calculatePositionRect(bmp2ScrMatrix, frame);

      // Corrections run in order: first the gap at the bottom, then keeping the top at least
      // minimalVisibleImageHeight above the frame bottom, then the side gaps. Each step recomputes
      // wantedDest so the next step sees the shifted bounds.
      boolean hasSpaceToBottomHidden = wantedDest.bottom < frameRectF.bottom;
      if (hasSpaceToBottomHidden) {
         matrix.postTranslate(0, frameRectF.bottom - wantedDest.bottom);
         recalculateMatrixAndRect(bmp2ScrMatrix, myTempMovePositionMatrix, matrix, wantedDest);
      }
      // move bitmap if its top is getting out of view
      float mustBeVisible = frameRectF.bottom - minimalVisibleImageHeight;
      // Example: frame bottom 1800 and a minimal height of 100 give mustBeVisible 1700, so a top
      // at 1750 is moved up by 50.
      if (wantedDest.top > mustBeVisible) {
         float scrollBy = wantedDest.top - mustBeVisible;
         matrix.postTranslate(0, -scrollBy);
         recalculateMatrixAndRect(bmp2ScrMatrix, myTempMovePositionMatrix, matrix, wantedDest);
      }

      boolean hasSpaceToLeftHidden = wantedDest.left > frameRectF.left;
      boolean hasSpaceToRightHidden = wantedDest.right < frameRectF.right;

      if (hasSpaceToLeftHidden || hasSpaceToRightHidden) {
         // align the bitmap edge with the frame edge, the left side first
         if (hasSpaceToLeftHidden) {
            matrix.postTranslate(-(wantedDest.left - frameRectF.left), 0);
         } else if (hasSpaceToRightHidden) {
            matrix.postTranslate(frameRectF.right - wantedDest.right, 0);
         } else {
            return null;
         }
         recalculateMatrixAndRect(bmp2ScrMatrix, myTempMovePositionMatrix, matrix, wantedDest);
      }

      return matrix;
   }

   /**
    * postConcat applies matrix after bmpMatrix, so matrix acts as a change in screen space on top
    * of the stored position.
    */
   private void recalculateMatrixAndRect(Matrix bmpMatrix, Matrix tempMatrix, Matrix matrix, RectF dest) {
      dest.set(0, 0, bitmapWidth, bitmapHeight);

      tempMatrix.reset();
      tempMatrix.set(bmpMatrix);
      tempMatrix.postConcat(matrix);

      tempMatrix.mapRect(dest);
   }

   private void calculatePositionRect(Matrix result, RectF dest) {
      // Writes into dest the bitmap bounds mapped by the stored bitmap-to-screen matrix.
      dest.set(0, 0, bitmapWidth, bitmapHeight);
      bmp2ScrMatrix.mapRect(dest);
   }

   private void submitPositionMatrixInternal(Matrix matrix) {
      bmp2ScrMatrix.set(matrix);
      // The inverse is kept in step so that getFrameRectOnBitmap and convertToPhotoPx need not
      // invert again. If Matrix.invert fails, it returns false and leaves scr2BmpMatrix as it was.
      bmp2ScrMatrix.invert(scr2BmpMatrix);
   }

   public float getScale() {
      float[] values = new float[9];
      bmp2ScrMatrix.getValues(values);
      // Returns the MSCALE_X entry, which is the horizontal zoom when the matrix has no rotation
      // or skew.
      return values[Matrix.MSCALE_X];
   }

   public RectF getValidBitmapRect() {
      RectF ret = new RectF();
      reuseRectF.set(0, 0, bitmapWidth, bitmapHeight);
      bmp2ScrMatrix.mapRect(reuseRectF);

      reuseRectF2.set(frameRect);
      // ret starts as the bitmap bounds on screen and is then changed against the frame by
      // ScalingUtils.changeToFit.
      ret.set(reuseRectF);

      ScalingUtils.changeToFit(ret, reuseRectF2);

      return ret;
   }

   public void invalidate() {
      baseView.invalidate();
   }

   public void setViewSize(int width, int height) {
      Logger.v(LOG_TAG, "setViewSize: width=%d, height=%d", width, height);
      viewWidth = width;
      viewHeight = height;
      // The frame follows the view size: it is inset by the padding on the left, top and right and
      // reaches the view's bottom.
      setFrameRect(getStartFrameRect());
   }

   public void setBitmapSize(int width, int height) {
      Logger.v(LOG_TAG, "setBitmapSize: width=%d, height=%d", width, height);
      bitmapWidth = width;
      bitmapHeight = height;
   }

   /**
    * Maps the on-screen frame into loaded-bitmap pixels through a fresh inverse, then rounds it;
    * unlike the pivot, the result is not multiplied by the sample size. Example: scale 2 with no
    * translation and frame (20,20,1060,1800) give crop (10,10,530,900).
    */
   public Rect getCrop() {
      Matrix inverseMatrix = new Matrix();
      bmp2ScrMatrix.invert(inverseMatrix);
      RectF rectFInBitmapCoordinates = new RectF(frameRect);

      inverseMatrix.mapRect(rectFInBitmapCoordinates);

      Rect resultCrop = new Rect();

      rectFInBitmapCoordinates.round(resultCrop);

      return resultCrop;
   }

   public void setViewUndisclosedSize(Size viewUndisclosedSize) {
      myViewUndisclosedSize = viewUndisclosedSize;
   }

   public Matrix getStartPhotoMatrix() {
      int padding = framePadding;
      Matrix ret = new Matrix();
      if(null != myLandscapeOrientationInfo) {
         // Dividing the pivot by the sample size gives loaded-bitmap pixels. The translation then
         // moves that point to the view's horizontal center on its bottom edge.
         float sampledLocationX = myLandscapeOrientationInfo.getPivot().x / myRealPhotoSampleSize;
         float sampledLocationY = myLandscapeOrientationInfo.getPivot().y / myRealPhotoSampleSize;
         float relativeX = (sampledLocationX - viewWidth / 2f) * -1;
         float relativeY = viewHeight - sampledLocationY;
         ret.postTranslate(relativeX, relativeY);

         // Takes the smaller of the height and width ratios (width on a tie), then raises it if
         // the scaled bitmap would be narrower than the undisclosed width. Example: view 1000x600
         // against info 2000x1000 gives 0.6 and 0.5, so 0.5. A 1500-wide bitmap would then be 750
         // wide, so the scale becomes 1000/1500, about 0.667.
         float scale = myViewUndisclosedSize.height / myLandscapeOrientationInfo.getUndisclosedSize().height;
         float widthScale = myViewUndisclosedSize.width / myLandscapeOrientationInfo.getUndisclosedSize().width;
         if(!(widthScale > scale)) {
            scale = widthScale;
         }

         float scaledImageWidth = bitmapWidth * scale;
         if(scaledImageWidth < myViewUndisclosedSize.width) {
            scale = myViewUndisclosedSize.width / bitmapWidth;
         }

         // Scales about the view's bottom center, where the pivot was placed, so the pivot stays
         // put. getPhotoScale divides by the same sample size.
         ret.postScale(scale * myRealPhotoSampleSize, scale * myRealPhotoSampleSize, viewWidth / 2f, viewHeight);
      } else {
         Rect rect = new Rect(padding, padding, viewWidth - padding, viewHeight);
         // Without orientation info, ScalingUtils fits the bitmap to the padded frame width and
         // moves it to the bottom.
         ScalingUtils.fitWidthAndMoveToBottom(bitmapWidth, bitmapHeight, rect, ret);
      }

      return ret;
   }

   public Rect getStartFrameRect() {
      int padding = framePadding;
      // Width = view with paddings
      return new Rect(padding, padding, viewWidth - padding, viewHeight);
   }

   public boolean isLocked() {
      return locked;
   }

   public void startAnimation(Animation animation) {
      // The listener replaces any listener the animation already had. It sets the lock on start
      // and clears it on end, and CropImageView rejects touches in between.
      animation.setAnimationListener(new ReleaseLockAnimationListener());
      baseView.startAnimation(animation);
   }

   private class ReleaseLockAnimationListener implements Animation.AnimationListener {
      @Override
      public void onAnimationStart(Animation animation) {
         locked = true;
      }

      @Override
      public void onAnimationEnd(Animation animation) {
         locked = false;
      }

      @Override
      public void onAnimationRepeat(Animation animation) {}
   }

   public RectF getFrameRectOnBitmap() {
      RectF r = new RectF();
      r.set(frameRect);
      scr2BmpMatrix.mapRect(r);
      return r;
   }

   public void setGetCurrentMatrixCallback(GetCurrentMatrixCallback currentMatrixCallback) {
      this.currentMatrixCallback = currentMatrixCallback;
   }

   public void setRealPhotoSampleSize(int realPhotoSampleSize) {
      Logger.v(LOG_TAG, "setRealPhotoSampleSize: realPhotoSampleSize=%d", realPhotoSampleSize);
      myRealPhotoSampleSize = realPhotoSampleSize;
   }

   public float getPhotoScale() {
      float scale = getScale();
      Logger.v(LOG_TAG, "getPhotoScale: scale=%f, myRealPhotoSampleSize=%d",
            scale, myRealPhotoSampleSize);

      // Converts screen pixels per loaded pixel into screen pixels per full-resolution pixel.
      // Example: a scale of 1.5 with sample size 2 gives 0.75.
      return myRealPhotoSampleSize > 1 ? scale / myRealPhotoSampleSize : scale;
   }

   public PointF getPhotoPivot() {
      RectF frameRectOnBitmap = getFrameRectOnBitmap();
      // The pivot is the bottom center of the frame in bitmap coordinates, with each part rounded
      // separately. Example: left 10.4, width 519.6 and bottom 899.6 give (270, 900), which
      // becomes (540, 1800) for sample size 2.
      PointF point = new PointF(
            Math.round(frameRectOnBitmap.left) + Math.round(frameRectOnBitmap.width() / 2f),
            Math.round(frameRectOnBitmap.bottom));

      if(myRealPhotoSampleSize > 1) {
         point.x *= myRealPhotoSampleSize;
         point.y *= myRealPhotoSampleSize;
      }

      Logger.v(LOG_TAG, "getPhotoPivot: point=%s, myRealPhotoSampleSize=%d",
            point, myRealPhotoSampleSize);

      return point;
   }

   public float convertToPhotoPx(float px) {
      float[] values = new float[9];
      scr2BmpMatrix.getValues(values);
      // Uses only the Y scale of the inverse. Example: a screen scale of 2 gives 0.5, so 100 view
      // pixels become 50 bitmap pixels.
      return values[Matrix.MSCALE_Y] * px;
   }

   public void setLandscapeOrientationInfo(final LandscapeInfo.OrientationInfo orientationInfo) {
      myLandscapeOrientationInfo = orientationInfo;
   }
}
