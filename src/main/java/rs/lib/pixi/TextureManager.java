/*
 * Keeps the list of every BaseTexture made through its createTexture methods and turns them into
 * GL textures when they are first bound. Pixels are uploaded from a texture's pixel buffer, and
 * afterwards the buffer is released or kept according to its memory policy. Unregistered textures
 * only queue their GL names, and update deletes them later on the GL thread. invalidateTextures
 * forgets every GL name and starts a CompositeTask that runs each texture's load task again.
 * consumedGpuMb keeps a rough count of the memory taken by uploaded textures.
 */
package rs.lib.pixi;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Looper;

import java.util.LinkedList;
import java.util.Vector;

import rs.lib.D;
import rs.lib.bitmap.BitmapManager;
import rs.lib.bitmap.PixelBuffer;
import rs.lib.event.Signal;
import rs.lib.task.CompositeTask;

public class TextureManager {

    /**
     * Fired by invalidateTextures just before the reload task starts.
     */
    public final Signal onReloadStarted = new Signal();
    /**
     * An estimate at 4 bytes per pixel. It goes up on each upload, down on unregister, and is
     * reset to zero on invalidation.
     */
    public double consumedGpuMb = 0;
    /**
     * Names of unregistered textures that are waiting for update to delete them.
     */
    private Vector<Integer> myGlTextureNamesToDestroy = new Vector<Integer>();
    private LinkedList<BaseTexture> myTextures = new LinkedList<>();
    private CompositeTask myReloadTask = null;
    private PixiRenderer myPixiRenderer;
    /**
     * -1 means no framebuffer has been generated yet.
     */
    private int myDefaultFrameBufferName = -1;

    public TextureManager(PixiRenderer pixiRenderer) {
        myPixiRenderer = pixiRenderer;
    }

    /**
     * Queued texture names are dropped here without glDeleteTextures; only the framebuffer is
     * deleted.
     */
    public void dispose() {
        if (myDefaultFrameBufferName != -1) {
            GLES20.glDeleteFramebuffers(1, new int[]{myDefaultFrameBufferName}, 0);
            myDefaultFrameBufferName = -1;
        }
        myGlTextureNamesToDestroy.clear();
        myGlTextureNamesToDestroy = null;
        myTextures.clear();
        myTextures = null;

        myPixiRenderer = null;
    }

    public CompositeTask getReloadTask() {
        return myReloadTask;
    }


    /**
     * Does no GL work now. It queues the upload on the renderer's beforeDrawCalls list, so bitmap
     * must stay usable until that runnable runs. It throws at once if the texture is not
     * registered.
     */
    public void texSubImage2D(final BaseTexture texture, final int x, final int y, final Bitmap bitmap) {

        if (!myTextures.contains(texture)) {
            throw new RuntimeException("TextureManager.texSubImage2D(), texture is missing in myTextures, path=" + texture.getPath());
        }

        myPixiRenderer.beforeDrawCalls.add(new Runnable() {
            @Override
            public void run() {
                bindTexture(texture, texture.filtering);
                GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, x, y, bitmap, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE);
                if (D.debug) {
                    checkGlError("glTexSubImage2D");
                }
            }
        });
    }

    /**
     * Each createTexture overload registers the new texture, so bindTexture and texSubImage2D
     * accept it.
     */
    protected BaseTexture createTexture() {
        BaseTexture texture = new BaseTexture(this);
        registerTexture(texture);
        return texture;
    }

    protected BaseTexture createTexture(String path, boolean isAssetsPath) {
        BaseTexture texture = new BaseTexture(this, path, isAssetsPath);
        registerTexture(texture);
        return texture;
    }

    protected BaseTexture createTexture(PixelBuffer imageData) {
        BaseTexture texture = new BaseTexture(this, imageData);
        registerTexture(texture);
        return texture;
    }

    protected BaseTexture createTexture(Bitmap bitmap) {
        BaseTexture texture = new BaseTexture(this, bitmap);
        registerTexture(texture);
        return texture;
    }

    /**
     * Returns true when a GL texture is bound afterwards. It returns false only when the texture
     * has no GL name and no pixel buffer to upload from. A call on the main thread is logged but
     * still goes ahead. An unregistered texture throws.
     */
    protected boolean bindTexture(BaseTexture texture, int filtering) {

        boolean isBound;

        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            D.severeStackTrace("TextureManager.bindTexture() is not expected to be called in main thread=" + Thread.currentThread());
        }

        if (!myTextures.contains(texture)) {
            throw new RuntimeException("TextureManager.bindTexture(), texture is missing in myTextures, path=" + texture.getPath() + ", isDisposed=" + texture.isDisposed());
        }

        if (texture.glTextureName == -1) {

            if (texture.getPixelBuffer() != null) {

                if (D.TRACE_TEXTURE_MANAGEMENT) {
                    D.p("bindTexture(), path=" + texture.getPath() + ", texture.repeatMode=" + texture.getRepeatMode() + ", filtering=" + filtering);
                }

                int[] glTextureName = new int[1];
                GLES20.glGenTextures(1, glTextureName, 0);
                texture.glTextureName = glTextureName[0];
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.glTextureName);

                int width = texture.myWidth;
                int height = texture.myHeight;
                // Example: 512x256 pixels take 512*256*4 = 524288 bytes, which adds 0.5 MB.
                consumedGpuMb += width * height * 4 / 1024.0 / 1024;

                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, texture.getPixelBuffer().getPixels());

                // A fresh upload has no mipmaps, so trilinear filtering must generate them again.
                texture.myMipMapGenerated = false;
                // These run after glTexImage2D, so trilinear mipmaps are built from the pixels
                // just uploaded.
                selectRepeatMode(texture);
                setFiltering(texture, filtering);
                if (D.TRACE_TEXTURE_MANAGEMENT) {
                }

                // The default policy releases unless the renderer keeps bitmaps; FREE always releases.
                switch (texture.memoryPolicy) {
                    case BaseTexture.MEMORY_POLICY_DEFAULT:
                        if (!myPixiRenderer.keepBitmapsInMemory) {
                            texture.releasePixelBuffer();
                        }
                        break;
                    case BaseTexture.MEMORY_POLICY_FREE:
                        texture.releasePixelBuffer();
                        break;
                    default:
                        break;
                }

                isBound = true;

            } else {
                // Nothing is bound yet. A later call binds once a pixel buffer is present.
                isBound = false;
            }

        } else {
            if (D.TRACE_TEXTURE_MANAGEMENT && "clip/stage/foreground/burdocks/summer.png".equals(texture.getPath())) {
            }
            // Wrap mode and filtering are set again on each bind, so the filtering passed by this
            // caller is what applies.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.glTextureName);
            selectRepeatMode(texture);
            setFiltering(texture, filtering);
            isBound = true;
        }

        return isBound;
    }

    protected void checkGlError(String op) {
        int error;
        // Loops because GL can hold several error flags at once, and each glGetError call returns
        // and clears one.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            D.severe(op + ", glError " + error);
        }
    }

    protected void registerTexture(BaseTexture texture) {
        myTextures.add(texture);
    }

    /**
     * The GL name is only queued and is deleted at the next update. The memory estimate is lowered
     * using the texture's current width and height.
     */
    protected void unregisterTexture(BaseTexture texture) {
        int glTextureName = texture.glTextureName;
        if (glTextureName != -1) {
            myGlTextureNamesToDestroy.add(glTextureName);
            double mb = (texture.getWidth() * texture.getHeight() * 4) / 1024.0 / 1024;
            consumedGpuMb -= mb;
            if (D.TRACE_TEXTURE_MANAGEMENT) {
                D.p("Unregister texture, " + texture.getWidth() + "x" + texture.getHeight() + ", mb=" + mb + ", path=" + texture.getPath());
            }
        } else {
            if (D.TRACE_TEXTURE_MANAGEMENT) {
                D.p("Unregister texture, texture was not bind, path=" + texture.getPath() + ", skipped");
            }
        }
        myTextures.remove(texture);
    }

    public boolean debugIsTextureRegistered(BaseTexture texture) {
        return myTextures.contains(texture);
    }

    /**
     * Deletes the queued names one at a time, then empties the queue.
     */
    protected void update() {

        if (D.debug) {
            if (D.TRACE_TEXTURE_MANAGEMENT) {
                BitmapManager.geti().dump();
            }
        }

        // destructors for textures
        if (!myGlTextureNamesToDestroy.isEmpty()) {
            int count = myGlTextureNamesToDestroy.size();
            for (int i = 0; i < count; i++) {
                GLES20.glDeleteTextures(1, new int[]{myGlTextureNamesToDestroy.get(i)}, 0);
            }
            myGlTextureNamesToDestroy.clear();
        }
    }

    protected void invalidateTextures() {

        if (D.TRACE_TEXTURE_MANAGEMENT) {
            D.p("RELOAD TEXTURES, TextureManager.invalidateTextures(), myTextures.size()=" + myTextures.size());
        }

        // Every texture will be uploaded again, so the estimate starts over from zero.
        consumedGpuMb = 0;

        myReloadTask = new CompositeTask();
        myReloadTask.setName("TextureManager.ReloadTask");

        int count = myTextures.size();
        for (int i = 0; i < count; i++) {
            BaseTexture texture = myTextures.get(i);
            // Old names are dropped without glDeleteTextures. Each texture gets a fresh name when
            // its load task and the next bind run. One without a builder is uploaded again from
            // the pixels it kept.
            texture.glTextureName = -1;
            if (texture.loadTaskBuilder != null) {
                BaseTextureLoadTask loadTask = texture.loadTaskBuilder.create();
                myReloadTask.add(loadTask);
            }
        }
        // Names queued before invalidation are dropped too, so update will not delete them.
        myGlTextureNamesToDestroy.clear();

        // The framebuffer name is forgotten as well; requestDefaultFrameBufferName generates a new
        // one on its next call.
        if (myDefaultFrameBufferName != -1) {
            GLES20.glDeleteFramebuffers(1, new int[]{myDefaultFrameBufferName}, 0);
            myDefaultFrameBufferName = -1;
        }

        onReloadStarted.dispatch(null);
        // Listeners of onReloadStarted can reach this task through getReloadTask before it starts.
        myReloadTask.start();
    }

    /**
     * A filtering value not matched below leaves the currently bound texture's filter parameters
     * as they are.
     */
    private void setFiltering(BaseTexture texture, int filtering) {
        // Bilinear is linear; trilinear is linear with mipmaps.
        switch (filtering) {
            case Sprite.FILTER_NEAREST:
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
                break;
            case Sprite.FILTER_BILINEAR:
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                break;
            case Sprite.FILTER_TRILINEAR:
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                // Mipmaps are made once per upload; bindTexture clears this flag whenever it
                // uploads again.
                if (!texture.myMipMapGenerated) {
                    GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
                    texture.myMipMapGenerated = true;
                }
                break;
        }
    }

    /**
     * Repeat tiles the texture on both axes; otherwise coordinates outside 0..1 take the edge
     * texels.
     */
    private void selectRepeatMode(BaseTexture texture) {
        if (texture.getRepeatMode()) {
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
        } else {
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
    }

    /**
     * Generated on first request and cached until dispose or invalidateTextures clears it.
     */
    public int requestDefaultFrameBufferName() {
        if (myDefaultFrameBufferName == -1) {
            int[] name = new int[1];
            GLES20.glGenFramebuffers(1, name, 0);
            myDefaultFrameBufferName = name[0];
        }
        return myDefaultFrameBufferName;
    }
}
