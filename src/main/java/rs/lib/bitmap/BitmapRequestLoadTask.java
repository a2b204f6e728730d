package rs.lib.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.InputStream;

import rs.lib.RsSystemContext;
import rs.lib.gl.TextureUtil;
import rs.lib.task.Task;

/**
 * Decodes an image from the app's assets or from a file, on the thread that starts it, and holds
 * its pixels in BitmapManager with one reference that releaseBitmap() gives back.
 */
public class BitmapRequestLoadTask extends Task {
    private final String myPath;
    private final boolean myIsAssets;
    private PixelBuffer myBitmap;

    public BitmapRequestLoadTask(String path, boolean isAssets) {
        myPath = path;
        myIsAssets = isAssets;
        setName(path);
    }

    @Override
    protected void doStart() {
        Bitmap bitmap;
        try {
            InputStream in = myIsAssets ? RsSystemContext.geti().getContext().getAssets().open(myPath) : new FileInputStream(myPath);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            errorFinish(e);
            return;
        }
        if (bitmap == null) {
            errorFinish(new Exception("Image not decoded, path=" + myPath));
            return;
        }
        PixelBuffer pixels = TextureUtil.createPixelBufferFromBitmap(bitmap);
        bitmap.recycle();
        myBitmap = BitmapManager.geti().putBitmap(myPath, myIsAssets, pixels);
        done();
    }

    /** The pixels, or null if the load failed. */
    public PixelBuffer getBitmap() {
        return myBitmap;
    }

    public void releaseBitmap() {
        if (myBitmap == null) return;
        myBitmap = null;
        BitmapManager.geti().releaseBitmap(myPath, myIsAssets);
    }
}
