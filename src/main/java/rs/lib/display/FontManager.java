package rs.lib.display;

/**
 * The font registry of a stage. The glyphs themselves live in the stage's FontAtlas, so
 * there is nothing here to release yet.
 */
public class FontManager {
    public void dispose() {
    }
}
