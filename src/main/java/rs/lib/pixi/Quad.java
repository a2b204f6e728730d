package rs.lib.pixi;

/**
 * A rectangle of one colour, drawn without a texture; setColor() gives its colour.
 */
public class Quad extends Sprite {
    public Quad(float width, float height) {
        super(null);
        setSize(width, height);
    }
}
