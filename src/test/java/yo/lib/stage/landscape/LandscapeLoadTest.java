/*
 * Loads landscapes through Host.geti().createLandscapeLoadTask onto a YoStage built in setUp on a
 * 300 by 400 GL surface. The inputs cover the built-in village and americana, a picture described
 * by a loose .ywlj file, a .yla zip archive, and a picture id read from external storage. The load
 * helper runs each task on the GL thread: a task that succeeds is put on the stage and applied,
 * and one that fails leaves the stage as it was. Test files are written under an "ls" folder in
 * the cache dir, using small bitmaps made by photo.
 */
package yo.lib.stage.landscape;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.PixiRenderer;
import rs.lib.time.Ticker;
import yo.host.Host;
import yo.lib.YoLibrary;
import yo.lib.landscape.NativeLandscape;
import yo.lib.landscape.NativeLandscapes;
import yo.lib.landscape.americana.Ozerki;
import yo.lib.landscape.americana.Trees;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.stage.YoStage;
import yo.lib.stage.landscape.picture.PictureLandscape;
import yo.lib.stage.model.YoStageModel;
import yo.GlTestThread;

/** Landscapes of each kind load through the host onto a stage on the GL stand-in's thread. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LandscapeLoadTest {
    private final GlTestThread myController = new GlTestThread();
    private MomentModel myMoment;
    private YoStage myStage;
    private File myDir;
    private LocationManager myLocationManager;

    @After
    public void tearDown() {
        myLocationManager.dispose();
    }

    @Before
    public void setUp() throws Exception {
        // The surface is laid out at 300 by 400 before the stage gets the same size.
        PixiRenderer renderer = new PixiRenderer(myController);
        GLSurfaceView view = new GLSurfaceView(RuntimeEnvironment.getApplication());
        view.setRenderer(renderer);
        view.layout(0, 0, 300, 400);
        myLocationManager = new LocationManager();
        myMoment = new MomentModel(new Location(myLocationManager));
        myStage = myController.run(() -> {
            YoStage stage = new YoStage(new YoStageModel(myMoment, new Ticker()), renderer);
            renderer.stage.addChild(stage);
            stage.setSize(300, 400);
            return stage;
        });
        // setUp runs before each test, so each test gets a fresh stage and the folder is reused.
        myDir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ls");
        myDir.mkdirs();
    }

    /** Loads through the host; a landscape that loads goes on the stage and is laid out. */
    private LandscapeLoadTask load(String id) throws Exception {
        return myController.run(() -> {
            LandscapeLoadTask task = Host.geti().createLandscapeLoadTask(myStage, id);
            task.start();
            // start must run the load to its end within this GL call; a loader that kept going in
            // the background would fail here.
            assertTrue(task.isFinished());
            if (task.isSuccess()) {
                myStage.selectLandscape(task.landscape);
                myStage.apply();
                task.landscape.apply();
            }
            return task;
        });
    }

    private Landscape loaded(String id) throws Exception {
        LandscapeLoadTask task = load(id);
        // Concatenating with "" turns a null error into "null" in the message.
        assertSame(task.getError() + "", task.landscape, myStage.getLandscape());
        return task.landscape;
    }

    private String error(String id) throws Exception {
        // Only called with ids that fail; on success getError() gives null and this line throws.
        return load(id).getError().getMessage();
    }

    private byte[] photo(Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 40 by 20 bitmap; the picture tests expect these sizes back as the land's width
        // of 40 and height of 20. The quality of 90 applies to JPEG, while PNG is lossless and
        // ignores it.
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        return out.toByteArray();
    }

    private String write(File file, String text) throws Exception {
        return write(file, text.getBytes());
    }

    private String write(File file, byte[] data) throws Exception {
        // Creating the parent folders lets paths under external storage be written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file.getPath();
    }

    /**
     * Writes a zip holding the landscape.ywlj descriptor, a JPEG photo and a PNG mask. A null json
     * leaves the descriptor out, which the error test relies on.
     */
    private String yla(String name, String json) throws Exception {
        File file = new File(myDir, name + ".yla");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            if (json != null) {
                zip.putNextEntry(new ZipEntry("landscape.ywlj"));
                zip.write(json.getBytes());
            }
            zip.putNextEntry(new ZipEntry("photo.jpg"));
            zip.write(photo(Bitmap.CompressFormat.JPEG));
            zip.putNextEntry(new ZipEntry("mask.png"));
            zip.write(photo(Bitmap.CompressFormat.PNG));
        }
        return file.getPath();
    }

    @Test
    public void eachKindLoads() throws Exception {
        Landscape landscape = loaded(NativeLandscapes.VILLAGE);
        assertTrue(landscape instanceof NativeLandscape);
        Landscape village = landscape;
        // The village land is 1000 wide.
        assertEquals(1000, myController.run(() -> village.getLand().getWidth()), 0);
        assertSame(landscape, myController.run(() -> village.getLand().getDob().parent));
        // The summer content is kept so that the season change shows up as a different object.
        DisplayObject summer = myController.run(() -> village.getLand().myChildren.get(0).getContentDob());
        myController.run(() -> {
            myMoment.day.setDebugSeasonId("winter");
            myStage.getModel().apply();
            assertNotSame(summer, village.getLand().myChildren.get(0).getContentDob());
            // No season load is pending after apply, so the winter content was swapped in within
            // this call.
            assertFalse(village.isSeasonLoading());
            return null;
        });

        write(new File(myDir, "photo.png"), photo(Bitmap.CompressFormat.PNG));
        // The photo path is relative to the .ywlj file, so the landscape's dir url is myDir.
        landscape = loaded(write(new File(myDir, "a.ywlj"), "{id:'a', type:'picture', photo:'photo.png', horizonLevel:10}"));
        assertTrue(landscape instanceof PictureLandscape);
        assertEquals(40, landscape.getLand().getWidth(), 0);
        assertEquals(myDir.getPath(), landscape.info.getDirUrl());

        // The photo and mask come from inside the archive, and the land is as high as the 20-pixel
        // photo.
        landscape = loaded(yla("b", "{id:'b', type:'picture', photo:'photo.jpg', mask:'mask.png'}"));
        assertEquals(20, landscape.getLand().getHeight(), 0);

        // The id after PICTURE_ID_PREFIX is a path under YoLibrary's picture cache path in
        // external storage.
        write(new File(Environment.getExternalStorageDirectory(), YoLibrary.landscapePictureCacheExternalStoragePath + "/c/p.png"), photo(Bitmap.CompressFormat.PNG));
        landscape = loaded(LandscapeInfo.PICTURE_ID_PREFIX + "c/p.png");
        assertFalse(landscape.wantSky());
        assertEquals(40, landscape.getLand().getWidth(), 0);
    }

    @Test
    public void brokenFilesEndInError() throws Exception {
        // Each broken input ends in its own message; for some, only a non-null error is checked.
        assertEquals("Not found, id=" + LandscapeInfo.NATIVE_ID_PREFIX + "none", error(LandscapeInfo.NATIVE_ID_PREFIX + "none"));
        assertEquals("file not found", error(myDir + "/missing.ywlj"));
        assertEquals("json load error", error(write(new File(myDir, "bad.ywlj"), "{")));
        assertEquals("no_id", error(write(new File(myDir, "noid.ywlj"), "{type:'picture'}")));
        assertNotNull(error(write(new File(myDir, "nophoto.ywlj"), "{id:'n', type:'picture', photo:'n.png'}")));
        assertTrue(error(yla("e", null)).startsWith("no ywlj entry"));
        assertNotNull(error(myDir + "/missing.yla"));
        assertNotNull(error(LandscapeInfo.PICTURE_ID_PREFIX + "missing/p.png"));
        // None of the failing loads touched the stage.
        assertNull(myStage.getLandscape());
    }

    /** Tilt and scroll move the americana's trees, at 500, farther than its lakes, at 700. */
    @Test
    public void scrollAndParallaxMoveByDistance() throws Exception {
        Landscape landscape = loaded(NativeLandscapes.IDS[0]);
        float[] d = myController.run(() -> {
            // Child 1 of the first part is the lakes and child 2 is the trees; their x positions
            // are read before and after each move.
            LandscapePart book = landscape.getLand().myChildren.get(0);
            DisplayObject near = ((Trees) book.myChildren.get(2)).getDob();
            DisplayObject far = ((Ozerki) book.myChildren.get(1)).getDob();
            float n0 = near.getX();
            float f0 = far.getX();
            // Tilt alone moves them here. The positions are re-read before the scroll, so each
            // pair of deltas holds one move.
            landscape.setParallaxRotation(0.5f, 0);
            float[] r = {near.getX() - n0, far.getX() - f0, 0, 0};
            n0 = near.getX();
            f0 = far.getX();
            landscape.onScroll(-50, 0);
            r[2] = near.getX() - n0;
            r[3] = far.getX() - f0;
            return r;
        });
        assertTrue(d[0] < 0 && d[1] < 0);
        // The shifts go inversely with distance plus one: 701 / 501 ≈ 1.40, so the trees move
        // about 1.4 times as far as the lakes.
        assertEquals(701f / 501f, d[0] / d[1], 0.01f);
        // A scroll of -50 moves both to the left and the trees further, since d[2] is the more
        // negative of the two.
        assertTrue(d[3] < 0 && d[2] < d[3]);
    }
}
