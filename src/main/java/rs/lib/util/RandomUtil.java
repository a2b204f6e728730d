package rs.lib.util;

/**
 * Random numbers and picks.
 */
public class RandomUtil {
    /** A float from a up to b. */
    public static float rangeFloat(float a, float b) {
        return a + (float) Math.random() * (b - a);
    }

    /** An int from a to b, both included. */
    public static int rangeInt(int a, int b) {
        return a + (int) (Math.random() * (b - a + 1));
    }

    public static Object arrayValue(Object[] values) {
        return values[(int) (Math.random() * values.length)];
    }

    public static int intArrayValue(int[] values) {
        return values[(int) (Math.random() * values.length)];
    }

    /** An index picked with the given weights. */
    public static int probabilityIndex(float[] weights) {
        float sum = 0;
        for (float w : weights) {
            sum += w;
        }
        float r = (float) Math.random() * sum;
        for (int i = 0; i < weights.length; i++) {
            r -= weights[i];
            if (r < 0) {
                return i;
            }
        }
        return weights.length - 1;
    }
}
