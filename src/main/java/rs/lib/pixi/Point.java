package rs.lib.pixi;

/**
 * A point in a display object's coordinates.
 */
public class Point {
    public float x;
    public float y;

    public Point() {
    }

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
