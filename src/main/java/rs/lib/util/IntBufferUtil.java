package rs.lib.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

/**
 * Makes native int buffers, such as pixel buffers, and counts the memory they use.
 */
public class IntBufferUtil {
    private static long ourUsedMemory;

    public static synchronized IntBuffer createBuffer(int length) {
        ourUsedMemory += length * 4L;
        return ByteBuffer.allocateDirect(length * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
    }

    /** Called when a buffer from createBuffer() is no longer used. */
    public static synchronized void releaseBuffer(IntBuffer buffer) {
        ourUsedMemory -= buffer.capacity() * 4L;
    }

    /** Bytes held by the buffers made here. */
    public static synchronized long getUsedMemory() {
        return ourUsedMemory;
    }
}
