/*
 * Writes a landscape as a `.yla` zip on a background thread. The zip holds the landscape JSON, the
 * photo JPEG bytes and the PNG mask, in that order. An existing archive is first renamed to `.tmp`
 * and put back if writing fails. `doInBackground` returns the archive path, or an empty string on
 * failure. `onPostExecute` then shows a toast, stores that string as the landscape's directory URL
 * and calls the listener, which `PhotoIO.saveLandscape` uses to decide success.
 */
package yo.skyeraser.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import rs.lib.D;
import rs.lib.locale.RsLocale;

import yo.lib.stage.landscape.LandscapeInfo;
import yo.lib.utils.IoUtils;
import yo.skyeraser.utils.FileUtils;
import yo.skyeraser.utils.Logger;

public class SaveLandscapeTask extends AsyncTask<String, Void, String> {
    private static final String LOG_TAG = "PhotoIO::SaveLandscapeTask";
    private final PhotoData myPhotoData;
    private final PhotoIO.OnCompleteListener myListener;
    private final Context myContext;

    public SaveLandscapeTask(Context context, PhotoData photoData, PhotoIO.OnCompleteListener listener) {
        myPhotoData = photoData;
        myListener = listener;
        myContext = context;
    }

    /**
     * Runs on the UI thread. The directory URL is set before the listener runs, because the
     * listener wrapper in `PhotoIO` checks it for emptiness.
     */
    @Override
    protected void onPostExecute(String result) {
        Logger.v(LOG_TAG, "onPostExecute: result=%s", result);

        String msg = !TextUtils.isEmpty(result) ? RsLocale.get("Landscape saved successfuly") :
                RsLocale.get("Error") + ":" + RsLocale.get("Landscape was not saved");
        Toast.makeText(myContext, msg, Toast.LENGTH_SHORT).show();

        myPhotoData.landscapeInfo.setDirUrl(result);

        myListener.onComplete();
    }

    @Override
    @SuppressLint("NewApi")
    protected String doInBackground(String... params) {
        Logger.v(LOG_TAG, "doInBackground");

        ZipOutputStream zos = null;

        File file = null;
        File backupFile = null;
        String result = "";

        try {
            LandscapeInfo info = myPhotoData.landscapeInfo;

            // A name resolving outside the gallery directory gives null, and nothing is written.
            file = PhotoIO.getLandscapeFile(info);
            if (file == null) {
                Logger.v(LOG_TAG, "Invalid landscape name: " + info.getName());
                return result;
            }
            // The old archive is moved aside rather than overwritten, so a failed write can
            // restore it.
            if (file.exists()) {
                backupFile = new File(file.getAbsolutePath() + ".tmp");
                if (!file.renameTo(backupFile)) {
                    Logger.v(LOG_TAG, "Can't save temp file: " + file);
                    return result;
                }

                file = PhotoIO.getLandscapeFile(info);
            } else {
                File dirFile = file.getParentFile();
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }
            }


            // An unset horizon level, -1, is stored as 500.
            int horizonLevel = info.getHorizonLevel() != -1 ? info.getHorizonLevel() : 500;

            // Entry paths are set before the JSON is written, so the saved JSON names the entries
            // inside the archive.
            info.setPhotoPath("photo.jpg");
            info.setMaskPath("mask.png");
            info.setHorizonLevel(horizonLevel);
            zos = new ZipOutputStream(new FileOutputStream(file));

            zos.putNextEntry(new ZipEntry("landscape.ywlj"));
            info.saveJson(zos);
            zos.closeEntry();

            // write photo
            zos.putNextEntry(new ZipEntry(LandscapeInfo.PHOTO_FILE_NAME));
            zos.write(myPhotoData.photoBlob, 0, myPhotoData.photoBlob.length);
            zos.closeEntry();

            // Delete the thumbnail if present
            File thumbnailDir = new File(PhotoIO.getDirPath() + File.separator + ".thumbnails");
            File thumbnailFile = new File(thumbnailDir, info.getName() + ".thumbnail");
            // A cached thumbnail named after the landscape is removed, but only if its path stays
            // inside the thumbnail directory.
            if (isInsideDir(thumbnailFile, thumbnailDir) && thumbnailFile.exists()) {
                if (!thumbnailFile.delete()) {
                    Logger.v(LOG_TAG, "Can't delete existing thumbnail!");
                }
            }

            // write mask
            zos.putNextEntry(new ZipEntry(LandscapeInfo.MASK_FILE_NAME));
            Bitmap mask = myPhotoData.mask;
            // Marked as having alpha so the PNG keeps the mask's transparency.
            mask.setHasAlpha(true);
            mask.compress(Bitmap.CompressFormat.PNG, 100, zos);
            zos.closeEntry();
            // Closing writes the archive's directory, so a failure here still counts as a failed
            // save.
            zos.close();

            // After a good write, a landscape that came from a plain directory has that directory
            // deleted, so only the archive remains.
            String dirUrl = info.getDirUrl();
            if(dirUrl != null){
                File oldDir = new File(dirUrl);
                if(oldDir.isDirectory()){
                    FileUtils.deleteDirectory(oldDir);
                }
            }

            if (backupFile != null) {
                backupFile.delete();
            }

            result = file.toString();
        } catch (Exception e) {
            D.severe(e);
            // A partly written archive is removed, and the earlier one is put back.
            if (file != null) {
                FileUtils.deleteDirectory(file);
                if (backupFile != null) backupFile.renameTo(file);
            }
        } finally {
            IoUtils.closeSilently(zos);
        }

        return result;
    }

    /**
     * The same canonical-prefix check as in `PhotoIO`; the trailing separator stops sibling names
     * with a shared prefix from matching.
     */
    private static boolean isInsideDir(File file, File dir) {
        try {
            String dirPath = dir.getCanonicalPath();
            String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
}
