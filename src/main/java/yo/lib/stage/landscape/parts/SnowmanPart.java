/*
 * Shows a snowman only while the season is winter or DEBUG is set, and checks again on attach and
 * whenever the day changes. update() removes any existing snowman when it should hide, and builds
 * one only when none exists, so repeated calls leave a single snowman in place.
 */
package yo.lib.stage.landscape.parts;

import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.texture.SpriteTree;

import yo.lib.model.location.climate.SeasonMap;
import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.YoStageModelDelta;

/**
 * A snowman in winter (always in DEBUG), built from the land's sprite tree: the symbol of its
 * name over the shadow symbol, placed at a vector point and nested in the parent's content by
 * its distance.
 */
public class SnowmanPart extends LandscapePart {
    public static boolean DEBUG = false;
    public float scale = 1;
    public float vectorX;
    public float vectorY;
    /**
     * Stays NaN unless set before update() builds the container, since it is copied onto the
     * snowman only at build time.
     */
    private float myPseudoZ = Float.NaN;
    private float myDistance = Float.NaN;
    private DisplayObjectContainer mySnowman;

    public SnowmanPart(String name, String shadowName) {
        super(name, shadowName);
    }

    public void setPseudoZ(float value) {
        myPseudoZ = value;
    }

    public void setDistance(float value) {
        myDistance = value;
    }

    @Override
    protected void doAttach() {
        update();
    }

    @Override
    protected void doDetach() {
        if (mySnowman != null) mySnowman.dispose();
        mySnowman = null;
    }

    @Override
    protected void doStageModelChange(YoStageModelDelta delta) {
        if (delta.all || delta.day) update();
    }

    private void update() {
        boolean show = DEBUG || SeasonMap.SEASON_WINTER.equals(getSeasonId());
        // Disposing here on a season change means a snowman built in winter goes away once the day
        // falls in another season.
        if (!show) doDetach();
        SpriteTree tree = myLandscape.getLand().spriteTree;
        if (!show || mySnowman != null || tree == null) return;
        DisplayObject body = tree.buildDobForKey(myName);
        if (body == null) return;
        mySnowman = new DisplayObjectContainer();
        DisplayObject shadow = tree.buildDobForKey(myName2);
        if (shadow != null) mySnowman.addChild(shadow);
        mySnowman.addChild(body);
        // Vector coordinates are multiplied by the vector scale, e.g. vectorX 100 at scale 2 gives
        // x 200, while scale sizes the container itself.
        float s = getVectorScale();
        mySnowman.setX(vectorX * s);
        mySnowman.setY(vectorY * s);
        mySnowman.setScaleX(scale);
        mySnowman.setScaleY(scale);
        mySnowman.pseudoZ = myPseudoZ;
        mySnowman.distance = myDistance;
        myLandscape.nestAtDistance(myParent.getContentDob(), mySnowman, myDistance);
    }
}
