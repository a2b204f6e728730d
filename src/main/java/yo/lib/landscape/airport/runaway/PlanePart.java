package yo.lib.landscape.airport.runaway;

import rs.lib.actor.Actor2d;
import rs.lib.pixi.DisplayObject;
import rs.lib.script.Script;
import rs.lib.texture.SpriteTree;

import yo.lib.stage.landscape.LandscapePart;

/**
 * One plane of a PlanesPart: an actor built from the symbol of the planes sprite tree, shown in
 * the parent part's container and moved by one script at a time.
 */
public class PlanePart extends LandscapePart {
    private final String mySymbol;
    private Actor2d myActor;
    private Script myScript;

    public PlanePart(String symbol) {
        mySymbol = symbol;
    }

    @Override
    protected void doInit() {
        LandscapePart p = getParent();
        while (p != null && !(p instanceof PlanesPart)) p = p.getParent();
        SpriteTree tree = p == null ? null : ((PlanesPart) p).getSpriteTree();
        DisplayObject dob = tree == null ? null : tree.buildDobForKey(mySymbol);
        if (dob == null) return;
        myActor = new Actor2d();
        myActor.addChild(dob);
        myActor.data = this;
        myDob = myActor;
    }

    /** The plane's actor, null when the tree has no such symbol. */
    public Actor2d getActor() {
        return myActor;
    }

    /** A small plane is narrower than 100 vector units. */
    public boolean isSmall() {
        return myActor.getWidth() < 100 * getVectorScale();
    }

    public void runScript(Script script) {
        if (myScript != null) myScript.cancel();
        myScript = script;
        script.setPlay(isPlay());
        script.start();
    }

    @Override
    protected void doPlay(boolean play) {
        if (myScript != null) myScript.setPlay(play);
    }

    @Override
    protected void doDispose() {
        if (myScript != null) myScript.cancel();
        myScript = null;
    }
}
