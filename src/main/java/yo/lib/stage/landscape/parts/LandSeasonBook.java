package yo.lib.stage.landscape.parts;

import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.Sprite;
import rs.lib.texture.SpriteTree;

import yo.lib.stage.landscape.LandPart;

/**
 * The season book of the land: each season tree becomes the land's sprite tree, and a picture
 * image gives the land its size.
 */
public class LandSeasonBook extends SeasonBook {
    public LandSeasonBook(String name) {
        super(name);
    }

    @Override
    protected void doTreeChange(SpriteTree tree) {
        LandPart land = myLandscape.getLand();
        land.spriteTree = tree;
        DisplayObject content = getContent();
        if (content instanceof Sprite) land.setSize(((Sprite) content).getWidth(), ((Sprite) content).getHeight());
    }
}
