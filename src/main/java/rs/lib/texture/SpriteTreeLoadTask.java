package rs.lib.texture;

import rs.lib.pixi.PixiRenderer;
import rs.lib.task.CompositeTask;

/**
 * Loads a sprite tree: a subclass adds the loading children and makes mySpriteTree when
 * they finish.
 */
public class SpriteTreeLoadTask extends CompositeTask {
    protected PixiRenderer myRenderer;
    protected SpriteTree mySpriteTree;

    public SpriteTreeLoadTask(PixiRenderer renderer) {
        myRenderer = renderer;
    }

    /** Null until the tree is loaded, and after a failed load. */
    public SpriteTree getSpriteTree() {
        return mySpriteTree;
    }
}
