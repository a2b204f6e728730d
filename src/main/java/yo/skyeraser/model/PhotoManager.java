package yo.skyeraser.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import java.io.IOException;

import rs.lib.D;

import yo.skyeraser.core.PhotoData;
import yo.skyeraser.core.PhotoIO;

/**
 * Loads photos off the main thread and keeps bitmaps in private files between screens. Results go
 * to a handler as message 3 (obj is the result) or 4 (failure).
 */
public class PhotoManager {
    public static final int MSG_LOADED = 3;
    public static final int MSG_FAILED = 4;

    /**
     * Loads a copy of the holder's photo data in the background and posts it to the handler.
     */
    public static void loadPhotoData(SkyEraserDataHolder holder, final Handler handler) {
        final PhotoIO photoIo = holder.getPhotoIo();
        final PhotoData data = new PhotoData(holder.getPhotoData());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    handler.obtainMessage(MSG_LOADED, photoIo.loadPhoto(data)).sendToTarget();
                } catch (Exception e) {
                    D.severe(e);
                    handler.obtainMessage(MSG_FAILED).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Stores the bitmap under the tag, for getBitmap.
     */
    public static void keepBitmap(Activity activity, Bitmap bitmap, String tag) throws IOException {
        new PhotoIO(activity).savePhotoToTmpStorage(bitmap, tag);
    }

    /**
     * Always returns null: the bitmap kept under the tag is read in the background and sent to the
     * handler. The context must be an activity.
     */
    public static Bitmap getBitmap(Context context, final String tag, final Handler handler) {
        final PhotoIO photoIo = new PhotoIO((Activity) context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = photoIo.readPhotoFromTmpStorage(tag);
                } catch (IOException e) {
                    D.severe(e);
                }
                if (bitmap == null) {
                    handler.obtainMessage(MSG_FAILED).sendToTarget();
                } else {
                    handler.obtainMessage(MSG_LOADED, bitmap).sendToTarget();
                }
            }
        }).start();
        return null;
    }
}
