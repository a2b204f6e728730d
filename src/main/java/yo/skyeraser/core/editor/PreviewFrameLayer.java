/*
 * Draws a preview overlay as a Drawable: filled strips down the left and right edges and across
 * the top, plus a HUD image placed inside them. The HUD is scaled once into an offscreen bitmap
 * sized to the coordinator's view minus the padding, so draw only blits it. Strip geometry comes
 * from the bounds set in the constructor. getUndisclosedSize reports the area left inside the
 * frame, based on device type and orientation.
 */
package yo.skyeraser.core.editor;

import android.content.Context;
import android.content.res.Configuration;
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
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import rs.lib.pixi.Size;

import yo.skyeraser.R;
import yo.skyeraser.utils.DeviceUtils;

public class PreviewFrameLayer extends Drawable {
    public final static String LOG_TAG = "PreviewFrameLayer";
    /**
     * In dp; multiplied by display density in the constructor. Example: density 2 gives 109.7 px.
     */
    private static final float PHONE_LANDSCAPE_HUD_HEIGHT = 54.85f;
    private final Paint myFramePaint;
    private final Bitmap myHudBitmap;
    private final Rect myLeftFrame;
    private final Rect myTopFrame;
    private final Rect myRightFrame;
    private final RectF myHudDestRect;
    private final int myFramePadding;
    private final boolean myIsTablet;
    private final LayersCoordinator myCoordinator;
    private final int myCurrentOrientation;
    private RectF myHudSrcRect;
    private Matrix myHudMatrix;
    private Bitmap myScaledHudBitmap;
    private Canvas myScaledHudCanvas;
    private float myLandscapeHudHeight;

    public PreviewFrameLayer(Context context, LayersCoordinator coordinator, int currentOrientation, Bitmap hudBitmap, Rect bounds) {
        int frameColor = ContextCompat.getColor(context, R.color.crop_preview_frame_color);

        // Bounds are set first because configureFrames reads getBounds(); the frames are computed
        // only here, so a later setBounds does not move them.
        setBounds(bounds);
        myIsTablet = DeviceUtils.isTablet(context);
        myFramePaint = new Paint();
        myFramePaint.setColor(frameColor);
        // SRC_ATOP paints the frame color only where the canvas already has pixels, scaled by
        // their alpha, so fully transparent areas stay transparent.
        myFramePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        myFramePaint.setStyle(Paint.Style.FILL);
        myFramePaint.setAntiAlias(true);

        myFramePadding = coordinator.getFramePadding();
        // These starting values are overwritten by configureFrames at the end of the constructor.
        myLeftFrame = new Rect(0, 0, myFramePadding, myFramePadding);
        myTopFrame = new Rect(0, 0, myFramePadding, myFramePadding);
        myRightFrame = new Rect(myFramePadding, 0, myFramePadding, myFramePadding);

        myCoordinator = coordinator;
        myCurrentOrientation = currentOrientation;
        myHudBitmap = hudBitmap;
        myHudSrcRect = new RectF(0, 0, myHudBitmap.getWidth(), myHudBitmap.getHeight());
        myHudMatrix = new Matrix();
        myHudDestRect = new RectF();
        myLandscapeHudHeight = PHONE_LANDSCAPE_HUD_HEIGHT * context.getResources().getDisplayMetrics().density;
        // Needs myFramePadding and myHudSrcRect, so it must run after both are assigned.
        prepareScaledHud();
        configureFrames();
    }

    /**
     * Left and right strips run the full height, and the top strip spans only between them.
     * Example: bounds 1080x1920, padding 40 gives left (0,0,40,1920), top (40,0,1040,40) and right
     * (1040,0,1080,1920).
     */
    private void configureFrames() {
        myLeftFrame.left = 0;
        myLeftFrame.top = 0;
        myLeftFrame.right = myFramePadding;
        myLeftFrame.bottom = getBounds().height();

        myTopFrame.left = myFramePadding;
        myTopFrame.top = 0;
        myTopFrame.right = getBounds().width() - myFramePadding;
        myTopFrame.bottom = myFramePadding;

        myRightFrame.left = getBounds().width() - myFramePadding;
        myRightFrame.top = 0;
        myRightFrame.bottom = getBounds().height();
        myRightFrame.right = getBounds().width();
    }

    private void prepareScaledHud() {
        if (myScaledHudBitmap == null) {
            myHudMatrix.reset();
            myHudDestRect.left = 0;
            myHudDestRect.top = 0;
            Size viewSize = myCoordinator.getViewSize();
            // Sizes come from the coordinator's view size, not the drawable bounds; the int casts
            // below truncate, and a zero or negative size makes createBitmap throw.
            myHudDestRect.right = viewSize.width - myFramePadding * 2;
            myHudDestRect.bottom = viewSize.height - myFramePadding;
            myScaledHudBitmap = Bitmap.createBitmap((int) myHudDestRect.width(), (int) myHudDestRect.height(), Bitmap.Config.ARGB_8888);
            myScaledHudCanvas = new Canvas(myScaledHudBitmap);
            myScaledHudCanvas.drawColor(Color.TRANSPARENT);
            // START keeps the HUD's aspect ratio and pins it to the top-left, so it fills the full
            // width or height and may leave space at the bottom or right.
            myHudMatrix.setRectToRect(myHudSrcRect, myHudDestRect, Matrix.ScaleToFit.START);
            myScaledHudCanvas.setMatrix(myHudMatrix);
            myScaledHudCanvas.drawBitmap(myHudBitmap, 0f, 0f, null);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(myLeftFrame, myFramePaint);
        canvas.drawRect(myTopFrame, myFramePaint);
        canvas.drawRect(myRightFrame, myFramePaint);
        // Offsetting by the padding places the HUD just inside the left and top strips.
        canvas.drawBitmap(myScaledHudBitmap, myFramePadding, myFramePadding, null);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Also recycles the HUD bitmap passed into the constructor, so the caller must not use it
     * afterwards, and draw must not run after this.
     */
    public void recycle() {
        if (myHudBitmap != null)
            myHudBitmap.recycle();
        if (myScaledHudBitmap != null)
            myScaledHudBitmap.recycle();
    }

    /**
     * On tablets or outside landscape, height is the space left under the scaled HUD. Example:
     * dest 1000x1880, HUD 500x300 scales by min(2, 6.27) = 2 to 1000x600, leaving 1280. On
     * landscape phones it is bounds height minus padding minus the fixed HUD height. Width is
     * always bounds width minus both side strips.
     */
    public Size getUndisclosedSize() {
        Size undisclosedSize = new Size();
        if (myIsTablet || myCurrentOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            RectF scaledHudDestRect = new RectF(myHudSrcRect);
            myHudMatrix.mapRect(scaledHudDestRect);
            undisclosedSize.height = myHudDestRect.height() - scaledHudDestRect.height();
        } else
            undisclosedSize.height = myLeftFrame.height() - myTopFrame.height() - myLandscapeHudHeight;
        undisclosedSize.width = getBounds().width() - myLeftFrame.width() - myRightFrame.width();
        return undisclosedSize;
    }
}
