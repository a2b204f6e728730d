/*
 * Drives PixiRenderer through a GLSurfaceView whose renderer thread is run by GlTestThread. Work
 * that touches the stage or textures goes through myController.run, which executes the callable on
 * that thread and hands back its result. The first test checks surface size, counters, ticks and
 * frames; the second loads a texture from a file, forces a surface loss and recreation to see
 * textures uploaded again, then disposes them and checks GPU and bitmap accounting return to
 * empty.
 */
package rs.lib.pixi;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import rs.lib.bitmap.BitmapManager;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.thread.RsThreadManager;
import yo.GlTestThread;

/** The renderer driven by a GLSurfaceView on the GL stand-in's thread. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PixiRendererTest {
    /**
     * Every stage or texture call below goes through this controller so it happens on the
     * renderer's thread.
     */
    private final GlTestThread myController = new GlTestThread();
    private PixiRenderer myRenderer;
    private GLSurfaceView myView;

    /**
     * Called at the start of each test, after any files it needs exist; the 200x100 layout gives
     * the stage its size.
     */
    private void start() {
        myRenderer = new PixiRenderer(myController);
        myView = new GLSurfaceView(RuntimeEnvironment.getApplication());
        myView.setRenderer(myRenderer);
        myView.layout(0, 0, 200, 100);
    }

    @Test
    public void surfaceAndFrames() throws Exception {
        start();
        final AtomicInteger ticks = new AtomicInteger();
        final AtomicInteger frames = new AtomicInteger();
        // Counts frames from the renderer's own callback, independent of the stage ticker.
        myRenderer.onDrawFrameCallback = frames::incrementAndGet;
        // Returning the current thread from inside the callable exposes the renderer's thread to
        // the test.
        Thread glThread = myController.run(() -> {
            myRenderer.stage.getTicker().onTick.add(new EventListener() {
                public void onEvent(Event e) {
                    ticks.incrementAndGet();
                }
            });
            Quad quad = new Quad(10, 10);
            myRenderer.stage.addChild(quad);
            return Thread.currentThread();
        });
        assertNotSame(Thread.currentThread(), glThread);
        assertSame(myController, RsThreadManager.getThreadController(glThread));
        assertSame(glThread, myController.run(() -> myRenderer.stage.thread));
        String state = myController.run(() -> myRenderer.stage.getWidth() + "x" + myRenderer.stage.getHeight()
                + " quads " + myRenderer.getTotalQuadCount() + " draws " + myRenderer.getDrawCount());
        // The size comes from the layout, and the single quad added above produces one quad and
        // one draw call.
        assertEquals("200x100 quads 1 draws 1", state);
        // Frames keep arriving while the test reads, so only a lower bound can be asserted.
        assertTrue(ticks.get() >= 1);
        assertTrue(frames.get() >= 1);
    }

    @Test
    public void texturesUploadReloadAndDispose() throws Exception {
        // A 64x32 PNG is written to a temporary file so the load task has a real path to read.
        Bitmap bitmap = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        File file = File.createTempFile("tex", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        start();
        final String path = file.getPath();
        final BaseTexture base = myController.run(() -> {
            SimpleTextureLoadTask task = new SimpleTextureLoadTask(myRenderer, path, false);
            task.start();
            // The task runs to completion inside start, so its result is known on the next line.
            assertTrue("" + task.getError(), task.isSuccess());
            myRenderer.stage.addChild(new Sprite(new Texture(task.getTexture())));
            return task.getTexture();
        });
        assertEquals(64, base.getWidth());
        // Robolectric's GLES20 hands out texture names counting from 1.
        int name = myController.run(() -> base.glTextureName);
        assertTrue(name > 0);
        // 64 × 32 pixels × 4 bytes is 8192 bytes, which is 0.0078125 MB.
        assertEquals(64 * 32 * 4 / 1024.0 / 1024, myController.run(() -> myRenderer.getConsumedGpuMb()), 1e-9);

        // A new surface reloads every texture; one without a load task is uploaded again too.
        final BaseTexture plain = myController.run(() -> myRenderer.createTexture(bitmap));
        // Binding once uploads the plain texture, so it exists on the GPU before the surface is
        // lost.
        myController.run(() -> myRenderer.bindTexture(plain, Sprite.FILTER_BILINEAR));
        final AtomicInteger surfaces = new AtomicInteger();
        Thread glThread = myController.run(() -> {
            myRenderer.onSurfaceCreated.add(new EventListener() {
                public void onEvent(Event e) {
                    surfaces.incrementAndGet();
                }
            });
            return Thread.currentThread();
        });
        myView.onPause();
        // The stand-in drops the surface when its thread, paused with no events, starts to wait.
        CountDownLatch event = new CountDownLatch(1);
        // Once the queued event has run, the thread has drained its queue while paused.
        myView.queueEvent(event::countDown);
        assertTrue(event.await(5, TimeUnit.SECONDS));
        // Polls for up to about five seconds until the renderer thread sleeps in a timed wait,
        // which marks the surface as dropped.
        for (int i = 0; i < 5000 && glThread.getState() != Thread.State.TIMED_WAITING; i++) Thread.sleep(1);
        assertEquals(Thread.State.TIMED_WAITING, glThread.getState());
        myView.onResume();
        // After resume a new surface exists and the plain texture can be bound again.
        assertTrue(myController.run(() -> myRenderer.bindTexture(plain, Sprite.FILTER_BILINEAR)));
        assertEquals(1, surfaces.get());
        assertTrue(myController.run(() -> myRenderer.getTextureManager().getReloadTask().isSuccess()));
        // The reloaded texture receives a fresh name, larger than the first because names count
        // upward.
        assertTrue(myController.run(() -> base.glTextureName) > name);
        assertNotNull(myController.run(() -> base.getPixelBuffer()));

        myController.run(() -> {
            myRenderer.stage.removeChild(myRenderer.stage.getChildAt(0));
            base.dispose();
            plain.dispose();
            assertFalse(myRenderer.getTextureManager().debugIsTextureRegistered(base));
            // With both textures disposed the GPU memory count is back to zero.
            assertEquals(0, myRenderer.getConsumedGpuMb(), 1e-9);
            return null;
        });
        // Disposing the loaded texture also releases its bitmap under that path.
        assertNull(BitmapManager.geti().getBitmap(path, false));
    }
}
