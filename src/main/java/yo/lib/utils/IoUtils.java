package yo.lib.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * Small stream helpers.
 */
public class IoUtils {
    /** Closes the stream, if any, ignoring errors. */
    public static void closeSilently(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException e) {
        }
    }
}
