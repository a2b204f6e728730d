/*
 * Drives the flow that turns a picked photo, a camera shot or a stored landscape into a
 * `PhotoData` of decoded bitmap, JPEG bytes and sky mask, then saves it back as a `.yla` archive.
 * `getOpenPhotoIntent` must run before the camera result arrives, because it stores the camera
 * output URI in this instance and `parseActivityResult` reads it back. `parseActivityResult`
 * registers a `LandscapeInfo` in the shared `LandscapeInfoCollection`. `loadPhoto` then fills the
 * bitmaps from the source URI, an archive or separate files. Decoding scales to the display and
 * maps a stored crop rectangle back into raw image coordinates.
 */
package yo.skyeraser.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.json.JSONException;

import rs.lib.D;
import rs.lib.locale.RsLocale;

import yo.lib.YoLibrary;
import yo.lib.stage.landscape.LandscapeInfo;
import yo.lib.stage.landscape.LandscapeInfoCollection;
import yo.lib.system.gallery.LandscapeGallery;
import yo.lib.utils.IoUtils;
import yo.skyeraser.utils.DeviceUtils;
import yo.skyeraser.utils.FileUtils;
import yo.skyeraser.utils.Logger;

public class PhotoIO {
    public static final String LOG_TAG = "PhotoIO";
    /**
     * Request code the caller must pass when starting the chooser; any other code makes
     * `parseActivityResult` return a result with `isOk` false.
     */
    public final static int PICTURE_SELECTED = 100;
    private static final String PNG = "png";
    private final Activity myActivity;
    /**
     * File URI that camera apps were told to write to; it is null until `getOpenPhotoIntent` has
     * run on this same instance.
     */
    private Uri myUserPhotoFromCamera;

    public PhotoIO(Activity activity) {
        myActivity = activity;
    }

    /**
     * Only an OK result for `PICTURE_SELECTED` is parsed. The URI then picks the branch: a camera
     * capture uses the stored output file, a `yowindow` scheme loads an existing landscape, and
     * any other URI starts a new one. A missing URI on a non-camera result leaves `isOk` false.
     */
    public ActivityResult parseActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResult activityResult = new ActivityResult();
        if (resultCode == Activity.RESULT_OK && requestCode == PhotoIO.PICTURE_SELECTED) {
            activityResult.isOk = true;

            // A null intent counts as a camera result, since a capture written to `EXTRA_OUTPUT`
            // may come back with no data intent.
            if (isFromCamera(data)) {
                parseCameraPhoto(activityResult);
            } else {
                Uri uri = data.getData();
                if (uri == null) {
                    activityResult.isOk = false;
                } else if ("yowindow".equals(uri.getScheme())) { //It is an internal request
                    parseYoWindowData(activityResult, uri);
                } else {
                    parseNewPhoto(uri, activityResult);
                }
            }
        }

        return activityResult;
    }

    /**
     * Used when an intent carries a landscape URI directly; its data is always read as a
     * landscape, whatever its scheme.
     */
    public ActivityResult parseActivityResult(Intent intent) {
        ActivityResult activityResult = new ActivityResult();
        Uri uri = intent.getData();
        if (uri == null) {
            activityResult.isOk = false;
        } else {
            activityResult.isOk = true;
            parseYoWindowData(activityResult, uri);
        }

        return activityResult;
    }

    /**
     * The photo URI is the file passed to the camera as EXTRA_OUTPUT; it starts a new landscape
     * like a picked photo.
     */
    private void parseCameraPhoto(ActivityResult activityResult) {
        parseNewPhoto(myUserPhotoFromCamera, activityResult);
        activityResult.isCameraPhoto = true;
    }

    /**
     * Gives the new landscape type `picture` and a random UUID id. It registers the landscape at
     * once, so it exists in the collection before any photo is loaded for it.
     */
    private void parseNewPhoto(Uri uri, ActivityResult activityResult) {
        LandscapeInfo info = new LandscapeInfo();

        info.setType("picture");
        info.setId(UUID.randomUUID().toString());

        LandscapeInfoCollection.geti().put(info);
        activityResult.isNewPhoto = true;
        activityResult.landscapeInfo = info;
        activityResult.sourcePhotoUri = uri;
    }

    /**
     * A `.yla` path is read as a zip, and the first entry whose name ends in `ywlj` is parsed as
     * landscape JSON. Any other path is read as a JSON file directly.
     */
    private void parseYoWindowData(ActivityResult activityResult, Uri data) {
        String url = data.getPath();
        if (url.endsWith(".yla")) {
            ZipInputStream zis = null;
            try {
                zis = new ZipInputStream(new FileInputStream(url));
                ZipEntry entry;
                while ((entry = zis.getNextEntry()) != null) {
                    // The zip stream is handed to `loadJson` positioned at this entry, so the JSON
                    // is read straight from the archive without extracting it.
                    if (entry.getName().endsWith("ywlj")) {
                        activityResult.landscapeInfo = LandscapeInfo.loadJson(url, zis);
                        LandscapeInfoCollection.geti().put(activityResult.landscapeInfo);
                        break;
                    }
                    zis.closeEntry();
                }
                activityResult.isNewPhoto = false;
                return;
            } catch (IOException e) {
                D.severe(e);
            } catch (JSONException e) {
                D.severe(e);
            } catch (LandscapeInfo.LandscapeFormatException e) {
                D.severe(e);
            } finally {
                IoUtils.closeSilently(zis);
            }
        } else {
            // A non-archive path is read with the `File` overload of `loadJson`.
            File photoFile = new File(url);
            try {
                activityResult.landscapeInfo = LandscapeInfo.loadJson(photoFile);
                LandscapeInfoCollection.geti().put(activityResult.landscapeInfo);
                activityResult.isNewPhoto = false;
                return;
            } catch (IOException e) {
                D.severe(e);
            } catch (JSONException e) {
                D.severe(e);
            } catch (LandscapeInfo.LandscapeFormatException e) {
                D.severe(e);
            }
        }

        // Reached only when reading or parsing threw, also for a file without its id or type.
        activityResult.isOk = false;
    }

    private boolean isFromCamera(Intent data) {
        boolean isFromCamera;
        if (data == null) {
            isFromCamera = true;
        } else {
            final String action = data.getAction();
            isFromCamera = android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(action);
        }
        return isFromCamera;
    }

    /**
     * Picks one of three sources, in order. A `sourcePhotoUri` means a new photo. A directory URL
     * ending in `.yla` means an archive. Otherwise separate photo and mask files are read. The
     * same `pd` is returned, with `photo`, `photoBlob` and `mask` filled.
     */
    public PhotoData loadPhoto(PhotoData pd) throws IOException {
        int orientation = pd.orientation;

        Logger.v(LOG_TAG, "loadPhoto: photoData=%s", pd);

        if (pd.sourcePhotoUri != null) {
            loadDataFromSource(pd);
        } else if (pd.landscapeInfo.getDirUrl().endsWith(".yla")) {
            ZipFile zipFile = null;
            InputStream zipStream = null;
            try {
                zipFile = new ZipFile(pd.landscapeInfo.getDirUrl());
                Enumeration<? extends ZipEntry> zipFileEntries = zipFile.entries();
                while (zipFileEntries.hasMoreElements()) {
                    ZipEntry entry = zipFileEntries.nextElement();
                    switch (entry.getName()) {
                        case "photo.jpg":
                            zipStream = zipFile.getInputStream(entry);
                            pd.photo = readPhoto(pd, zipStream, orientation, pd.crop);
                            zipStream.close();
                            // With no extra rotation, the stored JPEG bytes are kept unchanged. A
                            // rotated load re-encodes the rotated bitmap, so the blob matches what
                            // is shown.
                            if (orientation == 0) {
                                zipStream = zipFile.getInputStream(entry);
                                pd.photoBlob = FileUtils.readAsByteArray(zipStream);
                            } else {
                                Logger.v(LOG_TAG, "loadPhoto: orienation changed to %d. Recompressing ...", orientation);
                                // if orientation is 0 - we stored the original file otherwise - re-encode result as JPEG
                                ByteArrayOutputStream os = new ByteArrayOutputStream();
                                pd.photo.compress(Bitmap.CompressFormat.JPEG, 100, os);

                                pd.photoBlob = os.toByteArray();
                            }
                            break;
                        case "mask.png":
                            // An existing in-memory mask is kept and the archived one is skipped.
                            if (pd.mask == null) {
                                zipStream = zipFile.getInputStream(entry);
                                Bitmap bitmap = BitmapFactory.decodeStream(zipStream);
                                // Only the alpha channel of the stored PNG becomes the mask; the
                                // temporary full bitmap is recycled straight away.
                                pd.mask = bitmap.extractAlpha();
                                bitmap.recycle();
                            }
                            break;
                    }
                    if (zipStream != null) {
                        zipStream.close();
                        zipStream = null;
                    }
                }
            } finally {
                IoUtils.closeSilently(zipStream);
                IoUtils.closeSilently(zipFile);
            }
        } else {
            String photoUrl = pd.landscapeInfo.getPhotoUrl();
            String maskUrl = pd.landscapeInfo.getMaskUrl();
            pd.photo = BitmapFactory.decodeFile(photoUrl);
            pd.photoBlob = FileUtils.readAsByteArray(photoUrl);
            pd.mask = BitmapFactory.decodeFile(maskUrl);
            // `decodeFile` returns null on an unreadable file, so a missing photo or mask is
            // turned into an `IOException` here.
            if ((pd.photo == null) || (pd.mask == null)) {
                throw new IOException("Cant read photo or mask!");
            }
        }

        return pd;
    }

    /**
     * A PNG content type takes the alpha-aware path, which also builds the mask. Every other type
     * is decoded, rotated, cropped and re-encoded as JPEG at quality 100.
     */
    private void loadDataFromSource(PhotoData pd) throws IOException {
        int orientation = pd.orientation;

        final String dataType = myActivity.getContentResolver().getType(pd.sourcePhotoUri);

        Logger.v(LOG_TAG, "loadDataFromSource: dataType=%s", dataType);

        // A file:// URI, as the camera gives, has no type and is read as JPEG.
        if (dataType != null && dataType.toLowerCase().contains(PNG)) {
            loadDataFromPngSource(pd);
        } else {
            InputStream is = null;
            try {
                is = myActivity.getContentResolver().openInputStream(pd.sourcePhotoUri);
                pd.photo = readPhoto(pd, is, orientation, pd.crop);

                // re-encode result as JPEG
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                pd.photo.compress(Bitmap.CompressFormat.JPEG, 100, os);

                pd.photoBlob = os.toByteArray();
            } finally {
                IoUtils.closeSilently(is);
            }
        }
    }

    /**
     * Transparent pixels in the source PNG are treated as already erased sky. This method produces
     * the JPEG blob, a red-on-transparent mask and a horizon level from the same decoded bitmap.
     */
    private void loadDataFromPngSource(PhotoData data) throws IOException {
        int orientation = data.orientation;

        InputStream is = null;
        try {
            // generate photo data
            is = myActivity.getContentResolver().openInputStream(data.sourcePhotoUri);

            Logger.v(LOG_TAG, "loadDataFromPngSource: reading image ...");
            // read original image with alpha
            Bitmap bitmap = readPhoto(data, is, orientation, data.crop);
            is.close();

            Logger.v(LOG_TAG, "loadDataFromPngSource: creating jpeg");

            // re-encode to JPEG
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);

            data.photoBlob = os.toByteArray();
            // The photo is decoded from the JPEG bytes, not kept as the PNG bitmap, so the
            // in-memory photo matches what will be saved.
            data.photo = BitmapFactory.decodeByteArray(data.photoBlob, 0, data.photoBlob.length);

            Logger.v(LOG_TAG, "loadDataFromPngSource: generating mask and horizon level detection");
            // extract alpha channel
            Bitmap maskBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

            int imageSize = bitmap.getHeight() * bitmap.getWidth();
            int[] pixelData = new int[imageSize];
            int[] maskData = new int[imageSize];
            bitmap.getPixels(pixelData, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

            // detect horizon level
            int horizonLevel = -1;
            // Each non-opaque pixel becomes red in the mask. The horizon is the lowest row holding
            // one. Example: width 100 and index 250 give row 250 / 100 = 2.
            for (int i = 0; i < imageSize; i++) {
                if (Color.alpha(pixelData[i]) < 255) {
                    maskData[i] = Color.RED;
                    horizonLevel = Math.max(horizonLevel, i / bitmap.getWidth());
                } else {
                    maskData[i] = Color.TRANSPARENT;
                }
            }

            // A fully opaque PNG leaves the horizon level already stored in the landscape info
            // untouched.
            if (horizonLevel >= 0) {
                data.landscapeInfo.setHorizonLevel(horizonLevel);
            }

            maskBitmap.setPixels(maskData, 0, maskBitmap.getWidth(), 0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());

            // create mask
            data.mask = maskBitmap;

            bitmap.recycle();
        } finally {
            IoUtils.closeSilently(is);
        }

        Logger.v(LOG_TAG, "loadDataFromPngSource: finished");
    }

    /**
     * Makes two passes over one stream. A bounds-only decode reads the raw size, and after `reset`
     * a scaled decode reads the pixels, of the whole image or of the crop region. The result is
     * rotated by the media-store orientation plus `requestedRotation`.
     */
    private Bitmap readPhoto(PhotoData pd, InputStream source, int requestedRotation, Rect crop) throws IOException {
        // Without a source URI, as for archives, `getOrientation` gives 0, so only the requested
        // rotation applies.
        int actualRotation = (getOrientation(pd.sourcePhotoUri) + requestedRotation) % 360;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        if (!source.markSupported()) {
            source = new BufferedInputStream(source);
        }

        // `reset` later rewinds to this point. A buffered stream invalidates the mark once more
        // than 1 MiB has been read, so the header read must fit in that limit.
        source.mark(1048576);
        BitmapFactory.decodeStream(source, null, options);
        // use sampleSize (the sample size of the previous realHeight, realWidth,sampleSize)
        int sampleSize = pd.sampleSize;
        int[] displaySize = DeviceUtils.getDisplaySize(myActivity);
        int displayWidth = displaySize[0];
        int displayHeight = displaySize[1];

        int rawWidth = options.outWidth;
        int rawHeight = options.outHeight;

        Logger.v(LOG_TAG, "readPhoto: raw image width=%d, height=%d ", rawWidth, rawHeight);

        // A crop is held in the sampled coordinates of an earlier full read, so it is scaled back
        // by that read's `pd.sampleSize`. Example: a 400x300 crop at sample size 4 gives a real
        // size of 1600x1200.
        if (crop == null) {
            pd.realWidth = options.outWidth;
            pd.realHeight = options.outHeight;
        } else {
            pd.realWidth = crop.width() * sampleSize;
            pd.realHeight = crop.height() * sampleSize;
        }

        // Width and height swap only for the requested quarter turns; the media-store orientation
        // does not affect this swap.
        if (requestedRotation % 180 != 0) {
            int tmp = pd.realWidth;
            pd.realWidth = pd.realHeight;
            pd.realHeight = tmp;
        }

        options = new BitmapFactory.Options();
        // Sample size is the power of two at or above the ratio of the longer real side to the
        // shorter display side. Example: 4000x3000 on a 1080-wide display gives round(3.70) = 4,
        // so 4.
        options.inSampleSize = toNextPowerOf2(Math.round(Math.max(pd.realWidth, pd.realHeight)
                / (float) Math.min(displayWidth, displayHeight)));
        // Only a full read records its sample size; a crop read keeps the earlier one, since the
        // crop's coordinates depend on it.
        if (crop == null) pd.sampleSize = options.inSampleSize;

        // read image
        source.reset();

        Bitmap bitmap;

        if (crop != null) {
            // Region decoding reads only the cut rectangle from the same rewound stream, at the
            // sample size computed above.
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(source, false);

            RectF realFrame = new RectF(crop);
            Matrix matrix = new Matrix();
            // Scales the sampled crop up into full-resolution coordinates before clamping and
            // rotating it.
            matrix.setScale(sampleSize, sampleSize);
            matrix.mapRect(realFrame);
            Rect cutRect = new Rect();
            realFrame.round(cutRect);

            // Clamping happens before rotation, against the size of the rotated frame that the rect
            // is in.
            boolean quarterTurn = actualRotation % 180 != 0;
            checkCutBounds(cutRect, quarterTurn ? rawHeight : rawWidth, quarterTurn ? rawWidth : rawHeight);

            rotateCutRect(cutRect, rawWidth, rawHeight, actualRotation);
            // The rectangle is now in the raw image's own coordinates, since the decoder works on
            // unrotated pixels.
            bitmap = decoder.decodeRegion(cutRect, options);
        } else {
            bitmap = BitmapFactory.decodeStream(source, null, options);
        }

        if (bitmap == null) {
            throw new IOException("Can't load photo");
        }

        Matrix m = new Matrix();
        // Rotation happens after decoding, so on a crop the region is first mapped back by
        // `rotateCutRect` and the decoded pixels are then turned to match the display.
        m.setRotate(actualRotation);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                m, false);

        Logger.v(LOG_TAG, "readPhoto: result width=%d, height=%d ", bitmap.getWidth(), bitmap.getHeight());


        return bitmap;
    }

    /**
     * If the rectangle is wider or taller than the bounds, only the right or bottom edge is moved,
     * to the bound itself. Negative left and top edges are raised to 0.
     */
    private void checkCutBounds(Rect cutRect, int rawWidth, int rawHeight) {
        if (cutRect.width() > rawWidth) {
            cutRect.right = rawWidth;
        }

        if (cutRect.height() > rawHeight) {
            cutRect.bottom = rawHeight;
        }

        if (cutRect.left < 0) {
            cutRect.left = 0;
        }

        if (cutRect.top < 0) {
            cutRect.top = 0;
        }
    }

    /**
     * Maps the rectangle from the rotated frame into raw coordinates. Example for 180 on a
     * 4000x3000 image: (0, 0, 1000, 500) becomes left 3000, top 2500, right 4000, bottom 3000.
     */
    private void rotateCutRect(Rect cutRect, int rawWidth, int rawHeight, int actualRotation) {
        if (actualRotation % 360 == 180) {
            int tmpTop = cutRect.top;
            cutRect.top = rawHeight - cutRect.bottom;
            cutRect.bottom = rawHeight - tmpTop;

            int tmpRight = cutRect.right;
            cutRect.right = rawWidth - cutRect.left;
            cutRect.left = rawWidth - tmpRight;
        } else if (actualRotation % 360 == 90) {
            int tmpLeft = cutRect.left;
            cutRect.left = cutRect.top;
            cutRect.top = rawHeight - cutRect.right;
            cutRect.right = rawWidth - (rawWidth - cutRect.bottom);
            cutRect.bottom = rawHeight - tmpLeft;


        } else if (actualRotation % 360 == 270) {
            int tmpLeft = cutRect.left;
            cutRect.left = rawWidth - cutRect.bottom;
            cutRect.bottom = rawHeight - (rawHeight - cutRect.right);
            cutRect.right = rawWidth - cutRect.top;
            cutRect.top = tmpLeft;
        }
    }

    /**
     * Reads the media-store orientation column for the URI. It returns 0 for a null URI, a failed
     * query or an empty cursor.
     */
    public int getOrientation(Uri photoUri) {
        int result = 0;

        if (photoUri != null) {
            String[] column = {MediaStore.Images.Media.ORIENTATION};
            Cursor cursor = myActivity.getContentResolver().query(photoUri, column, null, null, null);
            if ((cursor != null) && (cursor.moveToFirst())) {
                result = cursor.getInt(cursor.getColumnIndex(column[0]));
                cursor.close();
            }
            else if (cursor != null) cursor.close();
        }

        return result;
    }

    /**
     * Example: 3 gives log2 of about 1.58, ceil 2, so 4; 4 stays 4; 1 gives 1. Zero or negative
     * input gives 1.
     */
    private int toNextPowerOf2(int x) {
        if (x <= 0) return 1;

        double t = Math.log(x) / Math.log(2);
        return (int) Math.pow(2, Math.ceil(t));
    }

    /**
     * Builds a chooser whose main choice is a gallery pick. One explicit capture intent is added
     * per installed camera activity, each told to write to a new UUID-named JPEG under external
     * storage. The landscape gallery activity is added as well.
     */
    public Intent getOpenPhotoIntent() throws Exception {
        final String fileDir = Environment.getExternalStorageDirectory() + File.separator + YoLibrary.yowindowExternalStoragePath + "/camera" + File.separator;
        File dir = new File(fileDir);
        dir.mkdirs();
        String fileName = UUID.randomUUID().toString() + ".jpg";

        // This is the URI `parseCameraPhoto` later reads, so it is replaced on each call.
        myUserPhotoFromCamera = Uri.fromFile(new File(dir, fileName));

        List<Intent> intentList = new ArrayList<Intent>();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        PackageManager pm = myActivity.getPackageManager();
        if (pm == null) throw new Exception("Can't find package manager");


        List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);
        // Each camera intent is made explicit and given the same output file, so whichever camera
        // the user picks writes to `myUserPhotoFromCamera`.
        for (ResolveInfo resolveInfo : resInfo) {
            if (resolveInfo.activityInfo != null) {
                Intent currentIntent = new Intent(intent)
                        .setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name))
                        .setPackage(resolveInfo.activityInfo.packageName)
                        .putExtra(MediaStore.EXTRA_OUTPUT, myUserPhotoFromCamera);

                intentList.add(currentIntent);
            }
        }

        Intent openGalleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent chooserIntent = Intent.createChooser(openGalleryIntent, "Select Source");

        Intent landscapeGalleryIntent = new Intent(myActivity, LandscapeGallery.class);
        intentList.add(landscapeGalleryIntent);

        // The extra intents appear as further choices next to the gallery pick.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[intentList.size()]));

        return chooserIntent;
    }

    /**
     * Writes an app-private file named `mask`, replacing any earlier one. PNG keeps the alpha
     * channel, and `readMaskFromTmpStorage` reads only that channel back.
     */
    public void saveMaskToTmpStorage(Bitmap bitmap) throws IOException {
        FileOutputStream os = null;
        try {
            os = myActivity.openFileOutput("mask", Context.MODE_PRIVATE);

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } finally {
            if (os != null) {
                os.close();
            }
        }
    }

    public void savePhotoToTmpStorage(Bitmap bitmap) throws IOException {
        savePhotoToTmpStorage(bitmap, "photo");
    }

    /**
     * Writes PNG into an app-private file, replacing one of the same name. PNG is lossless, so a
     * save and read round trip keeps the pixels.
     */
    public void savePhotoToTmpStorage(Bitmap bitmap, String fileName) throws IOException {
        FileOutputStream os = null;
        try {
            os = myActivity.openFileOutput(fileName, Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } finally {
            if (os != null) {
                os.close();
            }
        }
    }

    public Bitmap readPhotoFromTmpStorage() throws IOException {
        return readPhotoFromTmpStorage("photo");
    }

    public Bitmap readPhotoFromTmpStorage(String fileName) throws IOException {
        FileInputStream is = null;
        try {
            is = myActivity.openFileInput(fileName);
            return BitmapFactory.decodeStream(is);
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    public Bitmap readMaskFromTmpStorage() throws IOException {
        FileInputStream is = null;
        try {
            is = myActivity.openFileInput("mask");
            BitmapFactory.Options options = new BitmapFactory.Options();
            // `ALPHA_8` keeps just the alpha channel, matching the alpha-only masks that
            // `loadPhoto` builds with `extractAlpha`.
            options.inPreferredConfig = Bitmap.Config.ALPHA_8;
            return BitmapFactory.decodeStream(is, null, options);
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * Also false when the landscape's name would resolve outside the gallery directory.
     */
    public boolean landscapeFileExists(PhotoData data) {
        File file = getLandscapeFile(data.landscapeInfo);
        return file != null && file.exists();
    }

    /**
     * The progress dialog is dismissed before the caller's listener runs. A failed save leaves
     * an empty directory URL and does not call the listener, so the user may try again.
     */
    public void saveLandscape(Context context, final PhotoData photoData, final OnCompleteListener listener) {
        final ProgressDialog progressDialog = ProgressDialog.show(context, RsLocale.get("Saving") + "...", RsLocale.get("It may take a few seconds"));
        SaveLandscapeTask saveTask = new SaveLandscapeTask(context, photoData, new OnCompleteListener() {
            @Override
            public void onComplete() {
                progressDialog.dismiss();
                if (!photoData.landscapeInfo.getDirUrl().isEmpty()) listener.onComplete();
            }
        });

        saveTask.execute();
    }

    /**
     * Returns null when the canonical path escapes the gallery directory, for example when the
     * name holds `..` segments.
     */
    public static File getLandscapeFile(LandscapeInfo landscapeInfo) {
        String name = landscapeInfo.getName() + ".yla";
        File file = new File(getDirPath() + File.separator + name);
        return isInsideDir(file, new File(getDirPath())) ? file : null;

    }

    private static boolean isInsideDir(File file, File dir) {
        try {
            String dirPath = dir.getCanonicalPath();
            // The trailing separator stops a sibling such as `/a/bc` from passing as inside
            // `/a/b`.
            String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    public static String getDirPath() {
        return Environment.getExternalStorageDirectory() + File.separator + YoLibrary.landscapeGalleryExternalStoragePath;
    }

    public interface OnCompleteListener {
        void onComplete();
    }

    /**
     * Filled by the parse methods. `isOk` false means the other fields are not to be used.
     * `isNewPhoto` tells a fresh photo apart from a loaded landscape.
     */
    public class ActivityResult {
        public Uri sourcePhotoUri;
        private boolean isOk = false;
        private boolean isCameraPhoto = false;
        private boolean isNewPhoto = false;
        private LandscapeInfo landscapeInfo = null;

        public boolean isOk() {
            return isOk;
        }

        public boolean isCameraPhoto() {
            return isCameraPhoto;
        }

        public boolean isNewPhoto() {
            return isNewPhoto;
        }

        public LandscapeInfo getLandscapeInfo() {
            return landscapeInfo;
        }
    }
}
