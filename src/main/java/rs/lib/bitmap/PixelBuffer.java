package rs.lib.bitmap;

import java.nio.Buffer;
import java.nio.IntBuffer;

import rs.lib.util.IntBufferUtil;

/**
 * RGBA pixels in a native buffer, one int a pixel, ready for glTexImage2D.
 */
public class PixelBuffer {
    private final int myWidth;
    private final int myHeight;
    private IntBuffer myPixels;

    public PixelBuffer(int width, int height) {
        myWidth = width;
        myHeight = height;
        myPixels = IntBufferUtil.createBuffer(width * height);
    }

    public int getWidth() {
        return myWidth;
    }

    public int getHeight() {
        return myHeight;
    }

    /** Null after release(). */
    public Buffer getPixels() {
        return myPixels;
    }

    public void release() {
        if (myPixels == null) return;
        IntBufferUtil.releaseBuffer(myPixels);
        myPixels = null;
    }
}
