package yo.skyeraser.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers: whole-stream reads and recursive deletes.
 */
public class FileUtils {

    /**
     * Reads the stream to its end; the stream stays open.
     */
    public static byte[] readAsByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    public static byte[] readAsByteArray(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            return readAsByteArray(in);
        } finally {
            in.close();
        }
    }

    /**
     * Deletes a directory with all its content, or a plain file.
     */
    public static void deleteDirectory(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirectory(child);
            }
        }
        file.delete();
    }
}
