package yo.skyeraser.ui.helper;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import yo.skyeraser.core.PhotoData;
import yo.skyeraser.model.SkyEraserDataHolder;

/**
 * Quarter turns of the edited photo. The turn is applied to the photo on its next load; a mask
 * already held is turned at once, since the load keeps it as it is.
 */
public class PhotoOperations {

    public static void rotateLeft(SkyEraserDataHolder holder) {
        rotate(holder.getPhotoData(), 270);
    }

    public static void rotateRight(SkyEraserDataHolder holder) {
        rotate(holder.getPhotoData(), 90);
    }

    private static void rotate(PhotoData data, int degrees) {
        data.orientation = (data.orientation + degrees) % 360;
        if (data.mask != null) {
            Matrix matrix = new Matrix();
            matrix.setRotate(degrees);
            data.mask = Bitmap.createBitmap(data.mask, 0, 0, data.mask.getWidth(), data.mask.getHeight(), matrix, false);
        }
    }
}
