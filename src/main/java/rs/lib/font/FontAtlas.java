package rs.lib.font;

import java.util.HashMap;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.pixi.Rectangle;
import rs.lib.pixi.TextureManager;
import rs.lib.texture.TextureAtlas;

/**
 * The bitmap fonts of a stage, read from the glyph frames of the UI atlas. A frame named
 * "font/<font name>/<char code>" is one glyph cell: the pen advances by its width, and its
 * height is the line height. onReloadFonts fires when the fonts are set up and after the
 * textures are reloaded, so text fields lay themselves out again.
 */
public class FontAtlas {
    private static final String PREFIX = "font/";

    public Signal onReloadFonts = new Signal();
    private final HashMap<String, Font> myFonts = new HashMap<>();
    private TextureManager myTextureManager;

    private EventListener onReloadFinish = new EventListener() {
        @Override
        public void onEvent(Event event) {
            onReloadFonts.dispatch(null);
        }
    };

    private EventListener onReloadStarted = new EventListener() {
        @Override
        public void onEvent(Event event) {
            myTextureManager.getReloadTask().onFinishSignal.add(onReloadFinish);
        }
    };

    public void setup(TextureManager textureManager, TextureAtlas atlas) {
        if (myTextureManager != null) myTextureManager.onReloadStarted.remove(onReloadStarted);
        myTextureManager = textureManager;
        textureManager.onReloadStarted.add(onReloadStarted);
        myFonts.clear();
        for (String name : atlas.getNames(PREFIX)) {
            int i = name.lastIndexOf('/');
            String fontName = name.substring(PREFIX.length(), i);
            Font font = myFonts.get(fontName);
            if (font == null) {
                font = new Font();
                myFonts.put(fontName, font);
            }
            Rectangle r = atlas.getRegion(name);
            CharInfo info = new CharInfo();
            info.texture = atlas.createTexture(name);
            info.xAdvance = r.width;
            font.add((char) Integer.parseInt(name.substring(i + 1)), info, r.height);
        }
        onReloadFonts.dispatch(null);
    }

    /** Returns null until setup() has given a font of the style's name. */
    public Font getFont(FontStyle style) {
        return myFonts.get(style.fontName);
    }
}
