package rs.lib.bitmap;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.IntBuffer;

/**
 * Reads pixels back from GL.
 */
public class BitmapUtil {
    /**
     * Reads a rectangle of the current frame buffer. GL rows go upwards, so they are flipped, and
     * its RGBA bytes become Android's ARGB.
     */
    public static Bitmap createBitmapFromOpenGl(int x, int y, int w, int h) {
        IntBuffer buffer = IntBuffer.allocate(w * h);
        GLES20.glReadPixels(x, y, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        int[] gl = buffer.array();
        int[] argb = new int[w * h];
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                int c = gl[row * w + col];
                argb[(h - 1 - row) * w + col] = (c & 0xFF00FF00) | ((c >> 16) & 0xFF) | ((c & 0xFF) << 16);
            }
        }
        return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
    }
}
