package yo.lib.stage.landscape;

/**
 * A point of a landscape in vector units: x, the height y (NaN when not given) and the depth z.
 */
public class LandscapePoint {
    public float x;
    public float y = Float.NaN;
    public float z;

    public static LandscapePoint xyz(float x, float y, float z) {
        LandscapePoint p = xz(x, z);
        p.y = y;
        return p;
    }

    public static LandscapePoint xz(float x, float z) {
        LandscapePoint p = new LandscapePoint();
        p.x = x;
        p.z = z;
        return p;
    }
}
