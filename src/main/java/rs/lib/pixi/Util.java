package rs.lib.pixi;

/**
 * Identity matrices: 3x3 row-major for world transforms, 4x4 column-major for GL.
 */
public class Util {
    public static float[] createMat3x3() {
        return new float[]{1, 0, 0, 0, 1, 0, 0, 0, 1};
    }

    public static float[] createMat4x4() {
        float[] m = new float[16];
        m[0] = m[5] = m[10] = m[15] = 1;
        return m;
    }
}
