package rs.lib.display;

/**
 * A drop shadow of a text: its offset, colour and alpha. Shadows with the same values are
 * equal, so setting an equal one changes nothing.
 */
public class RsShadow {
    public float x;
    public float y;
    public int color;
    public float alpha = 1;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RsShadow)) return false;
        RsShadow s = (RsShadow) o;
        return x == s.x && y == s.y && color == s.color && alpha == s.alpha;
    }

    @Override
    public int hashCode() {
        return Float.floatToIntBits(x) * 31 + Float.floatToIntBits(y) * 17 + color + Float.floatToIntBits(alpha);
    }
}
