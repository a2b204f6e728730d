package rs.lib.pixi;

/**
 * An axis-aligned rectangle. frameX and frameY are an atlas region's offset in its untrimmed
 * frame, as the atlas gives it (zero or negative).
 */
public class Rectangle {
    public float x;
    public float y;
    public float width;
    public float height;
    public float frameX;
    public float frameY;

    public Rectangle(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public float area() {
        return width * height;
    }

    /** Left and top edges are inside, right and bottom outside. */
    public boolean containsCoords(float px, float py) {
        return px >= x && px < x + width && py >= y && py < y + height;
    }
}
