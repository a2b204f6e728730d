/*
 * Loads a landscape photo and an optional mask into a BaseTexture. doStart either reads
 * "photo.jpg" and "mask.png" from a ".yla" zip archive or decodes the info's photo and mask files.
 * Only the zip photo is downsampled to the display size. doFinish then combines the results. With
 * a mask, the photo is made transparent where the mask is opaque and its edges are softened. After
 * a memory check, the bitmap goes to the texture and is recycled. The Builder lets a texture
 * create this task from a LandscapeInfo.
 */
package yo.lib.stage.landscape.picture;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import rs.lib.D;
import rs.lib.DeviceProfile;
import rs.lib.RsSystemContext;
import rs.lib.pixi.BaseTexture;
import rs.lib.pixi.BaseTextureLoadTask;
import rs.lib.task.TaskEvent;
import rs.lib.util.FileUtil;
import rs.lib.util.RsAndroidUtil;
import rs.lib.util.RsUtil;

import yo.lib.stage.landscape.LandscapeInfo;

public class PictureLandscapeTextureLoadTask extends BaseTextureLoadTask {
    private final LandscapeInfo myLandscapeInfo;
    private Bitmap myPictureBitmap;
    private Bitmap myMaskBitmap;

    protected PictureLandscapeTextureLoadTask(BaseTexture baseTexture, LandscapeInfo landscapeInfo) {
        super(baseTexture);
        myLandscapeInfo = landscapeInfo;
    }

    @Override
    protected void doStart() {
        String dirUrl = myLandscapeInfo.getDirUrl();
        // A dirUrl ending in ".yla" is treated as a zip file rather than a directory. Entries
        // other than photo.jpg and mask.png are skipped.
        if (dirUrl.endsWith(".yla")) {
            ZipInputStream s = null;
            try {
                s = new ZipInputStream(new FileInputStream(dirUrl));
                ZipEntry entry;
                while ((entry = s.getNextEntry()) != null) {
                    String name = entry.getName();
                    switch (name) {
                        case "photo.jpg":
                            myPictureBitmap = readPhoto(s);
                            break;
                        case "mask.png":
                            myMaskBitmap = BitmapFactory.decodeStream(s);
                            break;
                    }
                    s.closeEntry();
                }
            } catch (IOException e) {
                errorFinish(e);
            } finally {
                FileUtil.closeSilently(s);
            }
            // A missing photo entry is an error even when the archive reads without an
            // IOException. A missing mask is allowed.
            if (myPictureBitmap == null) errorFinish(new Exception("photo.jpg not found in " + dirUrl));
            if (myError == null) finish();
        }
        else {
            String photoUrl = myLandscapeInfo.getPhotoUrl();
            String maskUrl = myLandscapeInfo.getMaskUrl();

            if (photoUrl != null) myPictureBitmap = BitmapFactory.decodeFile(photoUrl);
            // A null photoUrl or an undecodable file both leave the bitmap null and fail the task.
            // The mask stays optional.
            if (myPictureBitmap == null) {
                errorFinish(new Exception("picture bitmap not found"));
            }
            if (maskUrl != null) myMaskBitmap = BitmapFactory.decodeFile(maskUrl);

            if (myError == null) finish();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public void doFinish(TaskEvent e) {
        super.doFinish(e);
        // Cancelled or failed loads leave the texture untouched.
        if (isCancelled() || myError != null) return;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
            throw new RuntimeException("Transparent bitmap loading is not supported on Android 3.1 and less");
        }

        Bitmap bitmap = myPictureBitmap;
        // Without a mask, the decoded photo is passed to the texture unchanged, with no blur or
        // memory check.
        boolean alpha = myMaskBitmap != null;
        if (alpha) {
            // The decoded photo may be immutable, so a mutable ARGB_8888 copy is drawn on and the
            // original is recycled to free its memory.
            bitmap = myPictureBitmap.copy(Bitmap.Config.ARGB_8888, true);
            myPictureBitmap.recycle();
            bitmap.setHasAlpha(true);
            Canvas c = new Canvas();
            c.setBitmap(bitmap);
            Paint paint = new Paint();
            // DST_OUT keeps each photo pixel scaled by one minus the mask's alpha. Fully opaque
            // mask pixels therefore cut holes in the photo.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            c.drawBitmap(myMaskBitmap, 0, 0, paint);
            applyBlur(bitmap, BLUR_FACTOR);
            myMaskBitmap.recycle();
            myMaskBitmap = null;
            // Four bytes per ARGB_8888 pixel, in int arithmetic, so fractions are dropped.
            // Example: 2000x1500 gives 12,000,000 bytes, 11 MB, so loading fails unless at least
            // 12 MB is available.
            double requiredMb = bitmap.getWidth() * bitmap.getHeight() * 4 / 1024 / 1024;
            double availableMemoryMb = RsAndroidUtil.getAvailableMemoryMb();
            D.p("availableMemoryMb=" + availableMemoryMb + ", pixelBufferMb=" + requiredMb
                    + "\n" + "bitmap size: " + bitmap.getWidth() + "x" + bitmap.getHeight()
                    + ", requiredMb=" + requiredMb + "\navailableMb=" + availableMemoryMb);
            if (requiredMb + 1 > availableMemoryMb) {
                bitmap.recycle();
                myError = new Exception("Not enough memory"
                        + "\navailableMb=" + availableMemoryMb
                        + ", maxMb=" + RsAndroidUtil.getMaxMemoryMb()
                        + ", requiredMb=" + requiredMb
                        + "\n" + "bitmap size: " + bitmap.getWidth() + "x" + bitmap.getHeight()
                        + ", display.width=" + DeviceProfile.getDisplayWidth()
                        + ", display.height=" + DeviceProfile.getDisplayHeight());
                throw new RuntimeException(myError);
            }
        }
        // selectBitmap must finish with the pixels before returning, because the bitmap is
        // recycled on the next line.
        myBaseTexture.selectBitmap(bitmap);
        bitmap.recycle();
    }

    private static final int BLUR_FACTOR = 2;

    /**
     * Softens the cut-out edges. The bitmap is halved and scaled back up (for factor 2, 1000x800
     * to 500x400 to 1000x800), and this blurred copy is drawn over itself, spreading alpha past
     * the edges. The saved sharp copy is then drawn with SRC_ATOP, which keeps the blurred alpha
     * but restores sharp colour wherever the destination is opaque.
     */
    private void applyBlur(Bitmap bitmap, int factor) {
        Bitmap sharpBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap smallBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / factor, bitmap.getHeight() / factor, true);
        Bitmap blurredBitmap = Bitmap.createScaledBitmap(smallBitmap, smallBitmap.getWidth() * factor, smallBitmap.getHeight() * factor, true);
        smallBitmap.recycle();
        Canvas c = new Canvas();
        Paint paint = new Paint();
        c.setBitmap(bitmap);
        c.drawBitmap(blurredBitmap, 0, 0, paint);
        blurredBitmap.recycle();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        c.drawBitmap(sharpBitmap, 0, 0, paint);
        sharpBitmap.recycle();
    }

    private Bitmap readPhoto(InputStream s) throws IOException {
        BitmapFactory.Options photoOptions = new BitmapFactory.Options();
        photoOptions.inJustDecodeBounds = true;

        // Decoding the bounds consumes the stream, so it must support mark and reset to be read a
        // second time. A ZipInputStream is wrapped in a BufferedInputStream for this.
        if (!s.markSupported()) {
            s = new BufferedInputStream(s);
        }
        int markLimit = 1024 * 1024;
        s.mark(markLimit);

        BitmapFactory.decodeStream(s, null, photoOptions);
        int displayWidth = DeviceProfile.getDisplayWidth();
        int displayHeight = DeviceProfile.getDisplayHeight();
        int imageWidth = photoOptions.outWidth;
        int imageHeight = photoOptions.outHeight;
        // Compares the image's longer side with the display's shorter side. Example: 4000x3000 on
        // a 1080x1920 display gives 4000/1080 ≈ 3.7, rounded to 4, then passed through
        // toNearestPower2 and used as inSampleSize.
        int scale = Math.round((float) Math.max(imageWidth, imageHeight) / Math.min(displayWidth, displayHeight));
        scale = RsUtil.toNearestPower2(scale);

        BitmapFactory.Options scaledOptions = new BitmapFactory.Options();
        scaledOptions.inSampleSize = scale;
        D.p("NEW PHOTO OPTIONS, Display: " + displayWidth + " : " + displayHeight + " Image: " + imageWidth + " : " + imageHeight + " sSize: " + scaledOptions.inSampleSize);
        s.reset();
        Bitmap scaledBitmap = BitmapFactory.decodeStream(s, null, scaledOptions);
        if (scaledBitmap == null) throw new IOException("Can't load photo");

        Matrix matrix = new Matrix();
        Bitmap resultBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, false);
        D.p("NEW PHOTO, Dimensions " + resultBitmap.getWidth() + " : " + resultBitmap.getHeight());
        return resultBitmap;
    }

    /**
     * Reads the ORIENTATION column of the first matching MediaStore row. Returns 0 for a null URI,
     * a null cursor or an empty result.
     */
    public int getOrientation(Uri photoUri) {
        int result = 0;
        if (photoUri == null) return result;
        String[] orientationColumn = {MediaStore.Images.Media.ORIENTATION};
        Cursor cursor = RsSystemContext.geti().getContext().getContentResolver().query(photoUri, orientationColumn, null, null, null);
        if ((cursor != null) && (cursor.moveToFirst())) {
            result = cursor.getInt(cursor.getColumnIndex(orientationColumn[0]));
            cursor.close();
        }
        else if (cursor != null) cursor.close();
        return result;
    }

    /**
     * PictureSeasonLoadTask stores this on the texture as its loadTaskBuilder, so the texture can
     * create a load task for the same LandscapeInfo.
     */
    public static class Builder extends BaseTextureLoadTask.Builder {
        private final BaseTexture myTexture;
        private LandscapeInfo myLandscapeInfo;

        public Builder(BaseTexture baseTexture, LandscapeInfo landscapeInfo) {
            myTexture = baseTexture;
            myLandscapeInfo = landscapeInfo;
        }

        @Override
        public BaseTextureLoadTask create() {
            return new PictureLandscapeTextureLoadTask(myTexture, myLandscapeInfo);
        }
    }
}
