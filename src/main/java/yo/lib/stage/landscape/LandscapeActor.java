package yo.lib.stage.landscape;

import rs.lib.RsDirection;
import rs.lib.actor.Actor2d;
import rs.lib.display.DisplayUtil;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Point;

/**
 * An actor of a landscape, holding one display object: it faces a direction (RsDirection) and
 * moves by its speeds on each tick.
 */
public class LandscapeActor extends Actor2d {
    protected Landscape myLandscape;
    private int myDirection = 1;

    public LandscapeActor(Landscape landscape, DisplayObject dob) {
        myLandscape = landscape;
        addChild(dob);
    }

    public DisplayObjectContainer getContainer() {
        return (DisplayObjectContainer) getChildAt(0);
    }

    public Landscape getLandscape() {
        return myLandscape;
    }

    public int getDirection() {
        return myDirection;
    }

    public void setDirection(int direction) {
        myDirection = direction;
        setFlipX(RsDirection.getSign(direction) < 0);
    }

    /** The scale that the actor is drawn at, which its depth gives it. */
    public float getZScale() {
        return Math.abs(getScaleY());
    }

    /** The x of the actor's origin on the screen. */
    public float getScreenX() {
        return DisplayUtil.localToGlobal(this, new Point()).x;
    }

    /** Moves the actor by its speeds (units per second). */
    public void tick(float deltaMs) {
        setX(getX() + xSpeed * deltaMs / 1000);
        setY(getY() + ySpeed * deltaMs / 1000);
    }
}
