package rs.lib.font;

/**
 * The font of a text field, named as in the font atlas, with its size in pixels and its
 * alignment (TextField.LEFT, CENTER or RIGHT).
 */
public class FontStyle {
    public String fontName;
    public float fontSize;
    public int align = TextField.LEFT;

    public FontStyle(String fontName, float fontSize) {
        this.fontName = fontName;
        this.fontSize = fontSize;
    }
}
