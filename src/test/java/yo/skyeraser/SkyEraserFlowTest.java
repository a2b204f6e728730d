package yo.skyeraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.SystemClock;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import yo.lib.YoLibrary;
import yo.lib.stage.landscape.LandscapeInfo;
import yo.lib.system.gallery.LandscapeGallery;
import yo.skyeraser.activity.PreviewActivity;
import yo.skyeraser.activity.SkyEraserActivity;
import yo.skyeraser.core.DrawingView;
import yo.skyeraser.core.PhotoData;
import yo.skyeraser.core.PhotoIO;
import yo.skyeraser.core.SaveLandscapeTask;

/**
 * The sky eraser: a save that fails reports no success; a file that is no photo, or a gallery
 * landscape without its id, finishes the editor; a stroke through the colour killer's
 * connected-area selection; a wide photo fitted in the horizon step; a drag over the preview
 * before its scene or its picture; a failed overwrite keeps the earlier landscape.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkyEraserFlowTest {
    private SkyEraserActivity myActivity;

    /** A title that the gallery folder refuses fails the save: the properties stay open to try again. */
    @Test
    public void failedSaveReportsNoSuccess() throws Exception {
        openEditor();
        select(R.id.forward);
        waitFor(() -> myActivity.findViewById(R.id.landscape_title) != null);
        ((EditText) myActivity.findViewById(R.id.landscape_title)).setText("../Evening");
        select(R.id.forward);
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Landscape was not saved"));
        assertFalse(myActivity.isFinishing());
    }

    /** A save over an earlier landscape that fails half-way keeps the earlier landscape. */
    @Test
    public void failedOverwriteKeepsEarlierLandscape() throws Exception {
        LandscapeInfo info = new LandscapeInfo();
        info.setName("Evening");
        File earlier = PhotoIO.getLandscapeFile(info);
        earlier.getParentFile().mkdirs();
        Files.write(earlier.toPath(), "earlier".getBytes());
        PhotoData data = new PhotoData(info, null);
        data.photoBlob = new byte[] {1};
        // Without a mask the archive can't be finished.
        boolean[] done = new boolean[1];
        new SaveLandscapeTask(RuntimeEnvironment.getApplication(), data, () -> done[0] = true).execute();
        waitFor(() -> done[0]);
        assertEquals("", info.getDirUrl());
        assertEquals("earlier", new String(Files.readAllBytes(earlier.toPath())));
    }

    /** A picked file that is no photo is told of: the wait dialog closes and the editor finishes. */
    @Test
    public void photoThatFailsToLoadFinishesEditor() throws Exception {
        File notPhoto = File.createTempFile("photo", ".jpg");
        Files.write(notPhoto.toPath(), "not a photo".getBytes());
        pick(new Intent().setData(Uri.fromFile(notPhoto)));
        waitFor(myActivity::isFinishing);
        assertEquals("Can't load photo", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A landscape picked from the landscape gallery whose file lacks its id closes the editor. */
    @Test
    public void galleryLandscapeWithoutIdFinishesEditor() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), YoLibrary.landscapeGalleryExternalStoragePath);
        dir.mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(dir, "Evening.yla")))) {
            out.putNextEntry(new ZipEntry("landscape.ywlj"));
            out.write("{\"type\": \"picture\"}".getBytes());
        }
        LandscapeGallery gallery = Robolectric.buildActivity(LandscapeGallery.class).setup().get();
        gallery.getListView().performItemClick(null, 0, 0);
        pick(shadowOf(gallery).getResultIntent());
        waitFor(myActivity::isFinishing);
    }

    /**
     * With the connected-area button on, a colour tap selects only the sky around that pixel: a pen
     * stroke down the whole photo then erases only that sky, and the button still shows the mode
     * when the yellow pen's bar is shown again.
     */
    @Test
    public void connectedAreaStrokeErasesOnlySelectedRegion() throws Exception {
        DrawingView drawing = openEditor();
        myActivity.findViewById(R.id.yellowPenButton).performClick();
        myActivity.findViewById(R.id.magicWandMode).performClick();
        stroke(myActivity, drawing, 30, 6, 30, 6);
        waitFor(drawing::isPixelSelected);
        myActivity.findViewById(R.id.penButton).performClick();
        stroke(myActivity, drawing, 30, 1, 30, 46);
        myActivity.findViewById(R.id.closeSeekBar).performClick();
        Bitmap mask = drawing.getReleaseMask();
        assertEquals(255, Color.alpha(mask.getPixel(30, 6)));
        assertEquals(0, Color.alpha(mask.getPixel(30, 24)));
        assertEquals(0, Color.alpha(mask.getPixel(30, 40)));
        myActivity.findViewById(R.id.yellowPenButton).performClick();
        assertTrue(myActivity.findViewById(R.id.magicWandMode).isSelected());
    }

    /** A photo wider than the screen is fitted whole in the horizon step: its red left edge shows at the view's left. */
    @Test
    public void horizonFitsWidePhoto() throws Exception {
        Bitmap photo = Bitmap.createBitmap(460, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(photo);
        canvas.clipRect(0, 0, 46, 100);
        canvas.drawColor(Color.RED);
        openHorizon(photo);
        View horizon = myActivity.findViewById(R.id.horizon_image_view);
        waitFor(() -> horizon.getWidth() > 0);
        Bitmap shown = Bitmap.createBitmap(horizon.getWidth(), horizon.getHeight(), Bitmap.Config.ARGB_8888);
        horizon.draw(new Canvas(shown));
        int pixel = shown.getPixel(5, horizon.getHeight() / 2 - 20);
        assertTrue(Color.red(pixel) > 200 && Color.blue(pixel) < 60);
    }

    /** A drag over the preview before its scene or its picture only sets the hour. */
    @Test
    public void previewTakesDragBeforeItsPicture() throws Exception {
        ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class,
                PreviewActivity.newIntent(RuntimeEnvironment.getApplication(), 24, "none")).create();
        PreviewActivity preview = controller.get();
        dragHour(preview);
        controller.start().postCreate(null).resume().visible();
        // Nothing was saved under the tag, so the preview tells so and closes.
        waitFor(preview::isFinishing);
        dragHour(preview);
    }

    /** Drags over the preview and waits until its GL thread has set the hour and handed on its light. */
    private static void dragHour(PreviewActivity preview) throws Exception {
        View container = preview.findViewById(R.id.container);
        long time = SystemClock.uptimeMillis();
        container.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 100, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 300, 100, 0));
        FutureTask<Void> set = new FutureTask<>(() -> null);
        ((GLSurfaceView) ((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0)).queueEvent(set);
        set.get(10, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
    }

    /** Picks a photo and takes it through frame and horizon to the editor. */
    private DrawingView openEditor() throws Exception {
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // A green band parts the blue above it from the blue below.
        Canvas canvas = new Canvas(photo);
        canvas.clipRect(0, 20, 64, 28);
        canvas.drawColor(Color.GREEN);
        openHorizon(photo);
        select(R.id.forward);
        waitFor(() -> myActivity.findViewById(R.id.drawing) != null);
        DrawingView drawing = myActivity.findViewById(R.id.drawing);
        waitFor(drawing::hasPhoto);

        return drawing;
    }

    /** Picks the photo, saved as a JPEG, and takes it through the frame to the horizon step. */
    private void openHorizon(Bitmap photo) throws Exception {
        File photoFile = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photoFile)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        pick(new Intent().setData(Uri.fromFile(photoFile)));
        waitFor(() -> myActivity.findViewById(R.id.editor_view) != null);
        select(R.id.forward);
        waitFor(() -> myActivity.findViewById(R.id.horizon_image_view) != null);
    }

    /** Opens the sky eraser as the picker returns the given result. */
    private void pick(Intent result) {
        ActivityController<SkyEraserActivity> controller = Robolectric.buildActivity(SkyEraserActivity.class,
                new Intent(SkyEraserActivity.ACTION_OPEN_ANY)).setup();
        myActivity = controller.get();
        shadowOf(myActivity).receiveResult(shadowOf(myActivity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, result);
        controller.pause().resume();
    }

    private void select(int itemId) {
        myActivity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(itemId));
    }

    /**
     * Draws a stroke from one pixel of the 64x48 photo to another. The drawing view centres the
     * photo on the display centre at the zoom that fits it.
     */
    public static void stroke(Activity activity, DrawingView view, int fromX, int fromY, int toX, int toY) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        float scale = Math.min(display.getWidth() / 64f, display.getHeight() / 48f);
        float x0 = display.getWidth() / 2f + scale * (fromX - 32);
        float y0 = display.getHeight() / 2f + scale * (fromY - 24);
        float x1 = display.getWidth() / 2f + scale * (toX - 32);
        float y1 = display.getHeight() / 2f + scale * (toY - 24);
        long time = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }
}
