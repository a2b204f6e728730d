package rs.lib.pixi;

/**
 * A container that holds a line of text; TextField does the layout and drawing of text.
 */
public class BitmapText extends DisplayObjectContainer {
    private final String myText;

    public BitmapText(String text) {
        myText = text;
    }

    public String getText() {
        return myText;
    }
}
