package rs.lib.font;

import static org.junit.Assert.*;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.pixi.PixiRenderer;
import rs.lib.texture.TextureAtlas;
import rs.lib.thread.AbstractGLThreadController;

@RunWith(RobolectricTestRunner.class)
public class TextFieldTest {

    /** A font "t" whose glyphs a, b, '-' and ' ' are 10 wide and 20 high. */
    public static void setupFont(FontAtlas fontAtlas, PixiRenderer renderer) throws Exception {
        StringBuilder s = new StringBuilder("{\"SubTexture\":[");
        int[] codes = {'a', 'b', '-', ' '};
        for (int i = 0; i < codes.length; i++) {
            s.append(i == 0 ? "" : ",").append("{\"name\":\"font/t/").append(codes[i])
                .append("\",\"x\":").append(i * 10).append(",\"y\":0,\"width\":10,\"height\":20}");
        }
        TextureAtlas atlas = new TextureAtlas(renderer.createTexture(), new JSONObject(s + "]}"));
        fontAtlas.setup(renderer.getTextureManager(), atlas);
    }

    @Test
    public void wrapsAfterDashAndCountsLetterSpacing() throws Exception {
        PixiRenderer renderer = new PixiRenderer(new AbstractGLThreadController() {});
        FontAtlas fontAtlas = new FontAtlas();
        TextField tf = new TextField(fontAtlas, "aa-bb aa", new FontStyle("t", 20));
        tf.setMaxWidth(45);
        assertEquals(0, tf.getHeight(), 0);
        // The fonts arrive later and the field lays itself out again.
        setupFont(fontAtlas, renderer);
        assertEquals(60, tf.getHeight(), 0);
        // The dash ends the first line, the space between lines is dropped.
        assertEquals("[30.0, 20.0, 20.0]", tf.getLineWidths().toString());
        assertEquals("[0, 3, 5]", tf.getLines().toString());

        // A whitespace tail after a line break makes no extra line.
        tf.setText("aa\n ");
        assertEquals(20, tf.getHeight(), 0);
        tf.setText("  ");
        assertEquals(0, tf.getHeight(), 0);

        // Spaced glyphs take 15 each, so "ab ab" no longer fits in 50.
        tf.setText("ab ab");
        tf.setMaxWidth(50);
        assertEquals(20, tf.getHeight(), 0);
        tf.setLetterSpacing(5);
        assertEquals(40, tf.getHeight(), 0);
        assertEquals(30, tf.getWidth(), 0);

        // Right to left, the first glyph is at the right end of its line.
        tf.setLetterSpacing(0);
        tf.setText("ab");
        tf.setTextDirection(TextField.DIRECTION_RTL);
        assertEquals(20, tf.getWidth(), 0);
        assertEquals(10, tf.getSprites().get(0).getX(), 0);
        assertEquals(0, tf.getSprites().get(1).getX(), 0);

        // A disposed field leaves the atlas's reload signal.
        final ArrayList<EventListener> held = new ArrayList<>();
        fontAtlas.onReloadFonts = new Signal() {
            public synchronized void add(EventListener l) { super.add(l); held.add(l); }
            public synchronized void remove(EventListener l) { super.remove(l); held.remove(l); }
        };
        new TextField(fontAtlas, "a", new FontStyle("t", 20)).dispose();
        assertTrue(held.isEmpty());
    }
}
