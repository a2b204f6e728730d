package rs.lib.font;

import rs.lib.pixi.Texture;

/**
 * One glyph of a font: its texture, the pen advance and where the texture goes relative to
 * the pen.
 */
public class CharInfo {
    public Texture texture;
    public float xAdvance;
    public float xOffset;
    public float yOffset;
}
