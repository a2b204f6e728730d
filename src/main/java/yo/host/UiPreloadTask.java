package yo.host;

import rs.lib.pixi.PixiRenderer;
import rs.lib.pixi.Sprite;
import rs.lib.task.CompositeTask;
import rs.lib.texture.TextureAtlas;
import rs.lib.texture.TextureAtlasLoadTask;

/**
 * Loads what the HUD needs before it shows: the UI atlas "ui" with its glyphs and icons.
 */
public class UiPreloadTask extends CompositeTask {
    private TextureAtlasLoadTask myAtlasTask;

    public UiPreloadTask(PixiRenderer renderer) {
        setName("UiPreloadTask");
        myAtlasTask = new TextureAtlasLoadTask(renderer, "ui");
        myAtlasTask.filtering = Sprite.FILTER_BILINEAR;
        add(myAtlasTask);
    }

    /** Null until the atlas is loaded, and after release(). */
    public TextureAtlas getAtlas() {
        return myAtlasTask == null ? null : myAtlasTask.getAtlas();
    }

    /** Lets go of the load task; the atlas stays with whoever took it. */
    public void release() {
        myAtlasTask = null;
    }
}
