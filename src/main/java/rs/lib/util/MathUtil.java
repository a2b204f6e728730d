package rs.lib.util;

/**
 * Math helpers.
 */
public class MathUtil {
    /** Maps v from the range a..b to c..d, holding it at c before a and at d after b. */
    public static float linearMap(float v, float a, float b, float c, float d) {
        float t = (v - a) / (b - a);
        t = Math.max(0, Math.min(1, t));
        return c + t * (d - c);
    }
}
