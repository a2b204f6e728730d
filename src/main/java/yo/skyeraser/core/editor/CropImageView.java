/*
 * Shows a photo inside a padded frame so the user can choose a crop. setup() takes a bitmap and an
 * orientation, paints the frame background in the photo's dominant color, and loads a HUD image
 * from assets that depends on the orientation. It then builds a PreviewFrameLayer and a PhotoLayer
 * that share one LayersCoordinator. The coordinator holds the view size, the bitmap size and the
 * photo-to-screen matrix, so crop, pivot and scale queries are passed to it. onSizeChanged gives
 * the coordinator the new size and reruns setup() if a photo is already set. Touches reach the
 * PhotoLayer only after setup and while no coordinator animation holds the lock.
 */
package yo.skyeraser.core.editor;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

import rs.lib.pixi.Size;

import yo.lib.stage.landscape.LandscapeInfo;
import yo.skyeraser.cv.ColorKillerUtils;
import yo.skyeraser.utils.DeviceUtils;
import yo.skyeraser.utils.Logger;

/**
 * View for crop activity
 */
public class CropImageView extends View implements PhotoLayer.PhotoEventListener {

   /**
    * Callback for scale events; the PhotoLayer's scale event reaches it through onPhotoScale.
    */
   public interface CropEventListener {
      public void onImageScale();
   }

   private static final String LOG_TAG = "CropImageView";

   /**
    * Built in the field initializer with this view; its constructor reads display metrics from
    * this view's context to size the padding.
    */
   private LayersCoordinator myLayersCoordinator = new LayersCoordinator(this);

   /**
    * Guards onTouchEvent: it stays false until setup() has created myPhotoLayer.
    */
   private boolean isSetupDone = false;
   private int mySmallestWidth;
   private int myCurrentOrientation = Configuration.ORIENTATION_PORTRAIT;
   /**
    * init() paints the frame with this default; setup() replaces it with the photo's dominant
    * color.
    */
   private int myDominantColor = Color.WHITE; // Default color
   /**
    * Assigned only at the end of setup(). onSizeChanged checks it to decide whether to rebuild the
    * layers, and onDraw checks it to decide whether to draw the frame.
    */
   private Bitmap myPhoto;
   private Bitmap myHudBitmap;

   private PreviewFrameLayer myPreviewFrameLayer;
   private PhotoLayer myPhotoLayer;
   private Rect myLandscapeFrame;
   private Paint myLandscapeFramePaint;
   private CropEventListener myCropEventListener;

   public CropImageView(final Context context) {
      super(context);
      init();
   }

   public CropImageView(final Context context, final AttributeSet attrs) {
      super(context, attrs);
      init();
   }

   public CropImageView(final Context context, final AttributeSet attrs, final int defStyle) {
      super(context, attrs, defStyle);
      init();
   }

   @TargetApi(Build.VERSION_CODES.LOLLIPOP)
   public CropImageView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
      super(context, attributeSet, defStyleAttr, defStyleRes);
      init();
   }

   private void init() {
      myLandscapeFramePaint = new Paint();
      myLandscapeFramePaint.setColor(myDominantColor);
      myLandscapeFramePaint.setStyle(Paint.Style.FILL);
      myLandscapeFramePaint.setAntiAlias(true);
   }

   public void setCurrentOrientation(final int currentOrientation) {
      myCurrentOrientation = currentOrientation;
   }

   @Override
   protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
      Logger.v(LOG_TAG, "onSizeChanged: width=%d, height=%d, oldw=%d, oldh=%d",
            new Object[] { w, h, oldw, oldh });
      // The coordinator is updated first, because setViewSize recomputes the frame rect that a
      // following setup() relies on.
      myLayersCoordinator.setViewSize(w, h);

      // Before any photo is set there is nothing to rebuild, and the first setup() call uses
      // whatever getWidth and getHeight report at that time.
      if(null != myPhoto) {
         setup(myPhoto, myCurrentOrientation);
      } else {
         Logger.v(LOG_TAG, "onSizeChanged: photo NOT set yet");
      }
   }

   @Override
   protected void onDetachedFromWindow() {
      super.onDetachedFromWindow();

      if(null != myPreviewFrameLayer) {
         myPreviewFrameLayer.recycle();
      }
   }

   @Override
   protected void onDraw(final Canvas canvas) {
      // The frame background is drawn first, so the photo layer and then the preview frame layer
      // paint over it. Checking myPhoto also covers myLandscapeFrame, since setup() creates that
      // rect before it assigns myPhoto.
      if(null != myPhoto && null != myLandscapeFramePaint) {
         canvas.drawRect(myLandscapeFrame, myLandscapeFramePaint);
      }

      if (null != myPhotoLayer) {
         myPhotoLayer.onDraw(canvas);
      }
      if (null != myPreviewFrameLayer) {
         myPreviewFrameLayer.draw(canvas);
      }
   }

   @Override
   public boolean onTouchEvent(final MotionEvent event) {
      // The order matters: isSetupDone is checked before myPhotoLayer is used, and that field is
      // null until setup(). While an animation holds the coordinator lock, events are rejected.
      return !myLayersCoordinator.isLocked() && isSetupDone && myPhotoLayer.onTouchEvent(event);
   }

   private void loadHud(final Context context) {
      InputStream hudIs = null;

      try {
         hudIs = context.getAssets().open(getHudImagePath());
         myHudBitmap = BitmapFactory.decodeStream(hudIs);
      } catch (IOException e) {
         // If the asset cannot be opened, myHudBitmap keeps its earlier value (null on the first
         // load) and setup goes on.
         Logger.e(LOG_TAG, "loadHud: error %s", e);
      } finally {
         if(null != hudIs) {
            try {
               hudIs.close();
            } catch (IOException e) { /* Do nothing */ }
         }
      }
   }

   private String getHudImagePath() {
      // Any orientation other than portrait or landscape falls back to the phone portrait HUD, and
      // the tablet check is skipped.
      switch (myCurrentOrientation) {
         case Configuration.ORIENTATION_PORTRAIT:
            return DeviceUtils.isTablet(getContext()) ? "hud/hud_tablet.png" : "hud/hud_phone.png";
         case Configuration.ORIENTATION_LANDSCAPE:
            return DeviceUtils.isTablet(getContext()) ? "hud/hud_tablet_landscape.png" : "hud/hud_phone_landscape.png";
         default:
            return "hud/hud_phone.png";
      }
   }

   public void setup(final Bitmap photo, final int orientation) {
      Logger.v(LOG_TAG, "setup: orientation=%d", orientation);

      // This must come before loadHud and the PreviewFrameLayer constructor, because both read the
      // orientation.
      myCurrentOrientation = orientation;

      myDominantColor = ColorKillerUtils.getDominantColor(photo);
      myLandscapeFramePaint.setColor(myDominantColor);

      // Gives the coordinator the bitmap bounds that it maps through its matrices.
      myLayersCoordinator.setBitmapSize(photo.getWidth(), photo.getHeight());

      mySmallestWidth = DeviceUtils.getSmallestWidth(getContext());
      loadHud(getContext());

      // The preview layer gets the full view bounds. Its undisclosed size is stored in the
      // coordinator before the PhotoLayer exists, because getStartPhotoMatrix divides by it when
      // orientation info is set.
      myPreviewFrameLayer = new PreviewFrameLayer(getContext(), myLayersCoordinator, myCurrentOrientation, myHudBitmap, new Rect(0, 0, getWidth(), getHeight()));
      Size undisclosedSize = myPreviewFrameLayer.getUndisclosedSize();
      myLayersCoordinator.setViewUndisclosedSize(undisclosedSize);
      myPhotoLayer = new PhotoLayer(getContext(), myLayersCoordinator, photo);
      myPhotoLayer.setPhotoEventListener(this);

      // Compute frame that will clip the landscape
      myLandscapeFrame = new Rect();
      // The frame is inset by the padding on the top, left and right but runs to the bottom edge.
      // This matches getStartFrameRect in the coordinator.
      myLandscapeFrame.top = myLayersCoordinator.getFramePadding();
      myLandscapeFrame.left = myLayersCoordinator.getFramePadding();
      myLandscapeFrame.right = getWidth() - myLayersCoordinator.getFramePadding();
      myLandscapeFrame.bottom = getHeight();

      // Set near the end so that touches are accepted only once both layers exist. invalidate then
      // redraws with the new frame.
      isSetupDone = true;
      myPhoto = photo;

      invalidate();
   }

   public Rect getCrop() {
      return myLayersCoordinator.getCrop();
   }

   public Size getUndisclosedSize() {
      // The layer's size is in view pixels. Both dimensions are converted to photo pixels with the
      // one Y-scale factor of the inverse matrix, and the returned Size object is changed in
      // place.
      Size undisclosedRelativeSize = myPreviewFrameLayer.getUndisclosedSize();
      undisclosedRelativeSize.height = myLayersCoordinator.convertToPhotoPx(undisclosedRelativeSize.height);
      undisclosedRelativeSize.width = myLayersCoordinator.convertToPhotoPx(undisclosedRelativeSize.width);

      return undisclosedRelativeSize;
   }

   public PointF getPhotoPivot() {
      return myLayersCoordinator.getPhotoPivot();
   }

   public float getPhotoScale() {
      return myLayersCoordinator.getPhotoScale();
   }

   public void setLandscapeOrientationInfo(final LandscapeInfo.OrientationInfo orientationInfo) {
      Logger.v(LOG_TAG, "setLandscapeOrientationInfo: info=%s", orientationInfo);

      myLayersCoordinator.setLandscapeOrientationInfo(orientationInfo);
   }

   public void setRealPhotoSampleSize(final int inSampleSize) {
      Logger.v(LOG_TAG, "setRealPhotoSampleSize: realPhotoSampleSize=%d", inSampleSize);

      myLayersCoordinator.setRealPhotoSampleSize(inSampleSize);
   }

   @Override
   public void onPhotoScale() {
      if(null != myCropEventListener) {
         myCropEventListener.onImageScale();
      }
   }

   public void setCropEventListener(final CropEventListener listener) {
      myCropEventListener = listener;
   }
}
