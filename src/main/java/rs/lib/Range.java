package rs.lib;

/**
 * A range of floats from start to end.
 */
public class Range {
    private final float myStart;
    private final float myEnd;

    public Range(float start, float end) {
        myStart = start;
        myEnd = end;
    }

    public float getStart() {
        return myStart;
    }

    public float getEnd() {
        return myEnd;
    }
}
