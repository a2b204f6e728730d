/*
 * share() paints the stage on the GL thread, then hands the bitmap to the main thread, where
 * send() writes it as a JPEG and opens the chooser with a subject and a link built from the
 * location id. dispose() clears the fragment, so a send() that arrives later does nothing.
 */
package yo.app.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import rs.lib.D;
import rs.lib.RsSystemContext;
import rs.lib.locale.RsLocale;

import yo.app.App;
import yo.lib.YoLibrary;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;

/**
 * Shares a picture of the stage, stored as an image file, with a link to the weather page of
 * the location on screen, through the system chooser. The caller has the storage permission.
 */
public class ShareController {
    private static final String FILE_NAME = "share.jpg";
    private MobileFragment myFragment;

    public ShareController(MobileFragment fragment) {
        myFragment = fragment;
    }

    public void share() {
        final App app = myFragment.getApp();
        Location location = app.getModel().getLocation();
        final String id = location.getResolvedId();
        // Without a resolved id there is no link to build, so nothing is shared.
        if (id == null) return;
        LocationInfo info = location.getInfo();
        // With no location info the id stands in as the name in the subject.
        final String name = info != null ? info.getName() : id;
        // The stage is painted on the GL thread; the file and the chooser are the main thread's.
        app.glThreadController.queueEvent(new Runnable() {
            public void run() {
                final Bitmap bitmap = app.requestScreenshotController().paintStageToBitmap();
                // With no bitmap the main thread is never asked to send.
                if (bitmap == null) return;
                RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
                    public void run() {
                        send(bitmap, id, name);
                    }
                });
            }
        });
    }

    private void send(Bitmap bitmap, String id, String name) {
        // Null after dispose(), which can happen before the queued main-thread step runs.
        if (myFragment == null) return;
        File file = new File(Environment.getExternalStorageDirectory(), YoLibrary.yowindowExternalStoragePath + "/" + FILE_NAME);
        // The result of mkdirs is ignored; a folder that can't be made shows up as the IOException
        // below.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            D.severe("Share image not stored, " + e);
            return;
        } finally {
            // The bitmap is recycled whether or not the write worked; only the file is used after
            // this.
            bitmap.recycle();
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        intent.putExtra(Intent.EXTRA_SUBJECT, RsLocale.get("Weather") + " " + name);
        intent.putExtra(Intent.EXTRA_TEXT, "http://weather.example/weather.php?location_id=" + id);
        try {
            myFragment.startActivity(Intent.createChooser(intent, RsLocale.get("Share")));
        } catch (ActivityNotFoundException e) {
            D.severe(e);
        }
    }

    public void dispose() {
        myFragment = null;
    }
}
