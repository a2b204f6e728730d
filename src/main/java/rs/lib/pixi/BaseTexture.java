/*
 * Wraps one GL texture name together with the CPU-side PixelBuffer its pixels come from. Pixels
 * arrive in one of three ways: looked up by path through BitmapManager, handed over as a
 * PixelBuffer, or converted from an Android Bitmap. Whether myPath is null decides how
 * releasePixelBuffer lets go of them: a null path means the texture releases the buffer itself,
 * while a set path hands the release back to BitmapManager. Each constructor or select method that
 * installs pixels goes through selectPixelBuffer, which refreshes the size and fires onReload.
 * dispose releases the pixels and unregisters the texture from its TextureManager.
 */
package rs.lib.pixi;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;

import rs.lib.D;
import rs.lib.bitmap.BitmapManager;
import rs.lib.bitmap.PixelBuffer;
import rs.lib.event.Signal;
import rs.lib.gl.TextureUtil;

public class BaseTexture {
	public static final int MEMORY_POLICY_DEFAULT = 0;
	public static final int MEMORY_POLICY_KEEP = 1;
	public static final int MEMORY_POLICY_FREE = 2;
	/**
	 * Dispatched by selectPixelBuffer after width and height have been updated, so listeners read
	 * the new size.
	 */
	public Signal onReload = new Signal();
	/** builder for task that is executed to load texture */
	public BaseTextureLoadTask.Builder loadTaskBuilder = null;
	/** gl-assigned texture name */
	public int glTextureName = -1;
	public int dpiId = -1;
	/** filtering method */
	public int filtering = 0;
	/**  one of BaseTexture.MEMORY_POLICY */
	public int memoryPolicy = MEMORY_POLICY_DEFAULT;
	public float hackScale = 1;
	private boolean myIsAssetsPath = false;
	/**
	 * Stays -1 until a pixel buffer has been selected.
	 */
	protected int myWidth = -1;
	protected int myHeight = -1;
	private boolean myIsDisposed = false;
	private boolean myRepeatMode = false;
	protected boolean myMipMapGenerated = false;
	private String myPath;
	private PixelBuffer myPixelBuffer = null;
	private TextureManager myTextureManager;

	protected BaseTexture(TextureManager textureManager) {
		myTextureManager = textureManager;
	}

	/**
	 * If BitmapManager already holds pixels for the path, they are used at once and requestBitmap
	 * is called for the same path and flag, pairing with the releaseBitmap call in
	 * releasePixelBuffer. Otherwise the size stays -1. In both cases a SimpleTextureLoadTask
	 * builder is installed for loading.
	 */
	protected BaseTexture(TextureManager textureManager, String path, boolean isAssetsPath) {
		this(textureManager);
		myPath = path;
		myIsAssetsPath = isAssetsPath;
		PixelBuffer pixelBuffer = BitmapManager.geti().getBitmap(myPath, isAssetsPath);
		if (pixelBuffer != null) {
			BitmapManager.geti().requestBitmap(path, isAssetsPath);
			selectPixelBuffer(pixelBuffer);
		}
		loadTaskBuilder = new SimpleTextureLoadTask.Builder(this);
	}

	protected BaseTexture(TextureManager textureManager, PixelBuffer pixelBuffer) {
		this(textureManager);
		myPath = null;
		selectPixelBuffer(pixelBuffer);
	}

	protected BaseTexture(TextureManager textureManager, Bitmap bitmap) {
		this(textureManager);
		selectBitmap(bitmap);
	}

	/**
	 * A second call only logs and returns, so the pixels are released and the texture unregistered
	 * at most once.
	 */
	public void dispose() {
		if (myIsDisposed) {
			D.severe("texture is already disposed, skipped, path=" + myPath);
			return;
		}
		myIsDisposed = true;
		releasePixelBuffer();
		myTextureManager.unregisterTexture(this);
	}

	public void selectBitmap(Bitmap bitmap) {
		PixelBuffer pixelBuffer = TextureUtil.createPixelBufferFromBitmap(bitmap);
		// Pixels shared through BitmapManager under the old path are released first.
		if (myPath != null) releasePixelBuffer();
		// With the path cleared, a later releasePixelBuffer treats the converted buffer as owned
		// and calls release on it.
		myPath = null;
		selectPixelBuffer(pixelBuffer);
	}

	public void setRepeatMode(boolean repeatMode) {
		if (myRepeatMode == repeatMode) {
			return;
		}
		myRepeatMode = repeatMode;
	}

	public int getWidth() {
		return myWidth;
	}

	public int getHeight() {
		return myHeight;
	}

	public String getPath() {
		return myPath;
	}


	public boolean isAssetsPath() {
		return myIsAssetsPath;
	}

	public boolean isDisposed() {
		return myIsDisposed;
	}

	public PixelBuffer getPixelBuffer() {
		return myPixelBuffer;
	}

	/**
	 * Precondition: pixelBuffer must not be null, because its width and height are read at once.
	 */
	public void selectPixelBuffer(PixelBuffer pixelBuffer) {
		myPixelBuffer = pixelBuffer;
		myWidth = myPixelBuffer.getWidth();
		myHeight = myPixelBuffer.getHeight();
		onReload.dispatch(null);
	}

	/**
	 * A null path means the buffer came from a PixelBuffer or Bitmap and is released directly.
	 * With a path, the local reference is dropped and BitmapManager is told to release the entry
	 * for that path and assets flag.
	 */
	protected void releasePixelBuffer() {
		if (myPath == null && myPixelBuffer != null) {
			myPixelBuffer.release();
			myPixelBuffer = null;
		} else if (myPixelBuffer != null) {
			myPixelBuffer = null;

			// unlink pixelBuffer
			BitmapManager.geti().releaseBitmap(myPath, myIsAssetsPath);
		}
	}

	/**
	 * Attaches this texture to the manager's default framebuffer, reads the single RGBA pixel at
	 * (x, y) and restores framebuffer 0. The bytes are repacked as ARGB: R=0x11, G=0x22, B=0x33,
	 * A=0x44 gives 0x44112233. A long is returned, so the value stays positive even when alpha is
	 * at least 0x80.
	 */
	public long readPixel(int x, int y) {
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, myTextureManager.requestDefaultFrameBufferName());
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, glTextureName, 0);
		ByteBuffer p = ByteBuffer.allocate(4);
		GLES20.glReadPixels(x, y, 1, 1, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, p);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		return ((long) (p.get(3) & 0xff) << 24) + ((long) (p.get(0) & 0xff) << 16) + ((long) (p.get(1) & 0xff) << 8) + (p.get(2) & 0xff);
	}

	/**
	 * glGetError returns one error flag per call, so the loop runs until GL_NO_ERROR and logs
	 * every pending error with the message.
	 */
	protected void checkGlError(String message) {
		int error;
		while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
			D.severe(message + ", glError " + error);
		}
	}

	public boolean getRepeatMode() {
		return myRepeatMode;
	}

	public TextureManager getTextureManager() {
		return myTextureManager;
	}
}
