package rs.lib.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Small general helpers.
 */
public class RsUtil {
    /** Equality that allows nulls. */
    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static String formatStackTrace(Throwable e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /** Reads the stream to its end as UTF-8 and closes it. */
    public static String loadText(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            FileUtil.closeSilently(in);
        }
    }

    /** Parses an integer, also one written with a fraction such as "12.0". */
    public static int parseInt(String s) {
        return (int) Double.parseDouble(s);
    }

    /** The power of two nearest to n, at least 1. */
    public static int toNearestPower2(int n) {
        int p = 1;
        while (p < n) {
            p *= 2;
        }
        return p > 1 && p - n > n - p / 2 ? p / 2 : p;
    }
}
