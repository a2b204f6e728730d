package yo.skyeraser.cv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import yo.skyeraser.core.PhotoData;

/**
 * Bitmap helpers of the editor: start zoom, dimmed copies and thumbnails.
 */
public class ImageProcessing {

    /**
     * The zoom at which the whole photo fits the screen.
     */
    public static float getScaleFactor(Bitmap photo, int screenWidth, int screenHeight) {
        return Math.min(screenWidth / (float) photo.getWidth(), screenHeight / (float) photo.getHeight());
    }

    /**
     * A copy of the bitmap with the fade colour laid over every pixel except those of the given
     * colour, which stay as they are.
     */
    public static Bitmap grayOut(Bitmap bitmap, int color, int fadeColor) {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawColor(fadeColor);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] source = new int[w * h];
        int[] faded = new int[w * h];
        bitmap.getPixels(source, 0, w, 0, 0, w, h);
        result.getPixels(faded, 0, w, 0, 0, w, h);
        for (int i = 0; i < source.length; i++) {
            if (source[i] == color) {
                faded[i] = color;
            }
        }
        result.setPixels(faded, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * The photo with the masked area cut out, scaled so that its longer side is the given side.
     */
    public static Bitmap createThumbnail(PhotoData data, int side) {
        Bitmap photo = data.photo.copy(Bitmap.Config.ARGB_8888, true);
        if (data.mask != null) {
            Paint paint = new Paint();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            new Canvas(photo).drawBitmap(data.mask, 0, 0, paint);
        }
        float scale = side / (float) Math.max(photo.getWidth(), photo.getHeight());
        Bitmap thumbnail = Bitmap.createScaledBitmap(photo, Math.max(1, Math.round(photo.getWidth() * scale)),
                Math.max(1, Math.round(photo.getHeight() * scale)), true);
        if (thumbnail != photo) {
            photo.recycle();
        }
        return thumbnail;
    }
}
