/*
 * Loads textures and sprite trees with a renderer that has no GL thread, where
 * AbstractGLThreadController.tick runs queued work. The first test builds the ui atlas from
 * assets, reads its regions and name lists, and lays out a TextField with font glyphs from it. The
 * second writes a PNG and a JSON node tree to a temporary folder, loads them as a sprite tree and
 * builds a named node; a base path with no files ends in an error.
 */
package rs.lib.texture;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.lib.RsSystemContext;
import rs.lib.font.FontAtlas;
import rs.lib.font.FontStyle;
import rs.lib.font.TextField;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.PixiRenderer;
import rs.lib.pixi.Sprite;
import rs.lib.pixi.Texture;
import rs.lib.thread.AbstractGLThreadController;

@RunWith(RobolectricTestRunner.class)
public class AtlasLoadTest {
    /**
     * Holds the PNG and JSON for the sprite tree test and is removed after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void uiAtlasAndFontLoadFromAssets() {
        // The context must be set before any asset is opened.
        RsSystemContext.geti().setContext(RuntimeEnvironment.getApplication());
        AbstractGLThreadController gl = new AbstractGLThreadController() {};
        PixiRenderer renderer = new PixiRenderer(gl);
        TextureAtlasLoadTask task = new TextureAtlasLoadTask(renderer, "ui");
        task.start();
        // The atlas is built on the renderer's thread, or at once when requested before that.
        assertNull(task.getAtlas());
        final TextureAtlas[] requested = new TextureAtlas[1];
        task.requestAtlas(a -> requested[0] = a);
        // One tick runs the queued build, after which the task has succeeded and the callback has
        // received the same atlas object.
        gl.tick();
        assertTrue(task.isSuccess());
        TextureAtlas atlas = task.getAtlas();
        assertSame(requested[0], atlas);
        assertEquals(24, atlas.getRegion("search").width, 0);

        ArrayList<String> names = atlas.getNames("font/temperature/");
        // Seventeen regions share the prefix, and the list comes back in case-insensitive order,
        // as the sort check below proves.
        assertEquals(17, names.size());
        ArrayList<String> sorted = new ArrayList<>(names);
        Collections.sort(sorted, String.CASE_INSENSITIVE_ORDER);
        assertEquals(sorted, names);
        Texture[] textures = atlas.createTextures("font/temperature/");
        // Textures are created in the order of getNames and reuse the atlas's region objects as
        // their frames.
        assertSame(atlas.getRegion(names.get(0)), textures[0].getFrame());

        FontAtlas fonts = new FontAtlas();
        fonts.setup(renderer.getTextureManager(), atlas);
        // The text's three characters have codes 49, 50 and 176, so its width is the sum of those
        // glyph regions and its height that of the first glyph.
        TextField tf = new TextField(fonts, "12\u00b0", new FontStyle("temperature", 36));
        float w = atlas.getRegion("font/temperature/49").width + atlas.getRegion("font/temperature/50").width
            + atlas.getRegion("font/temperature/176").width;
        assertEquals(w, tf.getWidth(), 0);
        assertEquals(atlas.getRegion("font/temperature/49").height, tf.getHeight(), 0);
    }

    @Test
    public void spriteTreeBuildsNamedNodes() throws Exception {
        RsSystemContext.geti().setContext(RuntimeEnvironment.getApplication());
        PixiRenderer renderer = new PixiRenderer(new AbstractGLThreadController() {});
        File png = tmp.newFile("tree.png");
        // Copies an asset image byte by byte to tree.png so the task finds a real image next to
        // the JSON.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("tutorial.png");
             FileOutputStream out = new FileOutputStream(png)) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        }
        try (FileOutputStream out = new FileOutputStream(tmp.newFile("tree.js"))) {
            // root holds sign at (5, 6), which holds an image node body at (1, 2) sized 72x96 that
            // uses a 144x192 region of the PNG; every number is written as a string.
            out.write(("{\"name\":\"root\",\"children\":[{\"name\":\"sign\",\"x\":\"5\",\"y\":\"6\",\"children\":["
                + "{\"name\":\"body\",\"type\":\"image\",\"x\":\"1\",\"y\":\"2\",\"width\":\"72\",\"height\":\"96\","
                + "\"region\":{\"x\":\"0\",\"y\":\"0\",\"width\":\"144\",\"height\":\"192\"}}]}]}").getBytes());
        }
        // The base path has no extension; the task finds tree.png and tree.js from it.
        String base = tmp.getRoot() + "/tree";
        SimpleSpriteTreeLoadTask task = new SimpleSpriteTreeLoadTask(renderer, base, false);
        task.start();
        assertTrue(task.isSuccess());
        DisplayObjectContainer sign = (DisplayObjectContainer) task.getSpriteTree().buildDobForKey("sign");
        assertEquals(5, sign.getX(), 0);
        Sprite body = (Sprite) sign.getChildByName("body");
        assertEquals(2, body.getY(), 0);
        // The width comes from the node's 72, not the region's 144.
        assertEquals(72, body.getWidth(), 0);
        assertNull(task.getSpriteTree().buildDobForKey("none"));

        // With neither file present the task stores an error and leaves the tree null.
        SimpleSpriteTreeLoadTask missing = new SimpleSpriteTreeLoadTask(renderer, base + "-missing", false);
        missing.start();
        assertNotNull(missing.getError());
        assertNull(missing.getSpriteTree());
    }
}
