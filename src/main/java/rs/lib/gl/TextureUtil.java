package rs.lib.gl;

import android.graphics.Bitmap;

import java.nio.IntBuffer;

import rs.lib.bitmap.PixelBuffer;

/**
 * Turns Android bitmaps into pixel buffers for GL.
 */
public class TextureUtil {
    /**
     * Copies the pixels, so the bitmap may be recycled afterwards. Each ARGB int becomes R, G, B,
     * A bytes in memory (an ABGR int, as Android devices are little-endian).
     */
    public static PixelBuffer createPixelBufferFromBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            pixels[i] = (c & 0xFF00FF00) | ((c >> 16) & 0xFF) | ((c & 0xFF) << 16);
        }
        PixelBuffer buffer = new PixelBuffer(w, h);
        IntBuffer data = (IntBuffer) buffer.getPixels();
        data.put(pixels);
        data.position(0);
        return buffer;
    }
}
