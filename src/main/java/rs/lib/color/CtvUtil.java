package rs.lib.color;

import rs.lib.pixi.DisplayObject;

/**
 * Colour transform vectors of 8 floats: [0-3] multiply red, green, blue and alpha, [4-7] are
 * then added to them.
 */
public class CtvUtil {
    /** The identity: multiply by 1, add 0. */
    public static float[] createVector() {
        return new float[]{1, 1, 1, 1, 0, 0, 0, 0};
    }

    public static void copy(float[] from, float[] to) {
        System.arraycopy(from, 0, to, 0, 8);
    }

    /** The child's transform applied first, then the parent's; out may be either of them. */
    public static float[] concatTransforms(float[] child, float[] parent, float[] out) {
        for (int i = 0; i < 4; i++) {
            float add = child[i + 4] * parent[i] + parent[i + 4];
            out[i] = child[i] * parent[i];
            out[i + 4] = add;
        }
        return out;
    }

    /** Multiplies by the colour 0xRRGGBB: black darkens fully, white leaves the colours. */
    public static void colorLightTransform(float[] v, int color) {
        colorTransform(v, color, 1);
    }

    /** Multiplies by the colour 0xRRGGBB and by alpha. */
    public static void colorTransform(float[] v, int color, float alpha) {
        v[0] = ((color >> 16) & 0xFF) / 255f;
        v[1] = ((color >> 8) & 0xFF) / 255f;
        v[2] = (color & 0xFF) / 255f;
        v[3] = alpha;
        v[4] = v[5] = v[6] = v[7] = 0;
    }

    /** Gives the object, and through it its children, the transform v. */
    public static void fill(DisplayObject dob, float[] v) {
        dob.setColorTransform(v);
    }
}
