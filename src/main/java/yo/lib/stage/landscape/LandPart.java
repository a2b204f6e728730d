package yo.lib.stage.landscape;

import rs.lib.Range;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.texture.SpriteTree;

/**
 * The land: a container that the landscape scales and places under the sky. Its size is that of
 * the picture of its season tree, and its horizon comes from the landscape's info.
 */
public class LandPart extends LandscapePart {
    /** The sprite tree of the current season, or null before one is loaded. */
    public SpriteTree spriteTree;
    private float myWidth;
    private float myHeight;

    public LandPart(String name) {
        super(name);
        myDob = new DisplayObjectContainer();
        myDob.name = name;
    }

    public float getWidth() {
        return myWidth;
    }

    public float getHeight() {
        return myHeight;
    }

    public void setSize(float width, float height) {
        myWidth = width;
        myHeight = height;
    }

    /** The horizon's y in the land, or -1 when there is none. */
    public int getSkyHorizonLevel() {
        return myLandscape.info.getHorizonLevel();
    }

    public Range getSkyLevelRange() {
        return myLandscape.info.getSkyLevelRange();
    }
}
