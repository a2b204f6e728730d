package rs.lib.font;

import java.util.HashMap;

/**
 * A bitmap font: the glyphs of one face at one size.
 */
public class Font {
    private final HashMap<Character, CharInfo> myChars = new HashMap<>();
    private float myLineHeight;

    /** Returns null for a character the font lacks. */
    public CharInfo getCharInfo(char c) {
        return myChars.get(c);
    }

    public float getLineHeight() {
        return myLineHeight;
    }

    void add(char c, CharInfo info, float height) {
        myChars.put(c, info);
        myLineHeight = Math.max(myLineHeight, height);
    }
}
