package rs.lib.actor;

import rs.lib.Projector2d;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Sprite;

/**
 * A moving figure of a 2d scene: a container with a speed, a depth z that orders it among
 * its siblings, and a projector that subclasses place it with.
 */
public class Actor2d extends DisplayObjectContainer {
    /** Speeds in units per second. */
    public float xSpeed;
    public float ySpeed;
    /** Whatever the owner wants to keep with the actor. */
    public Object data;
    protected float myZ;
    protected Projector2d myProjector;
    private boolean myIsZOrderUpdateEnabled;
    private boolean myIsFlipX;

    /** The actor's z, else the pseudo z of another display object (NaN when it has none). */
    public static float getDobZ(DisplayObject dob) {
        return dob instanceof Actor2d ? ((Actor2d) dob).getZ() : dob.pseudoZ;
    }

    public float getZ() {
        return myZ;
    }

    public void setZ(float z) {
        myZ = z;
        if (myIsZOrderUpdateEnabled) {
            updateZOrder();
        }
    }

    /** Makes setZ move the actor among its siblings. */
    public void setZOrderUpdateEnabled(boolean enabled) {
        myIsZOrderUpdateEnabled = enabled;
    }

    /**
     * Moves the actor among its siblings so that their z grows along the list (the nearer
     * drawn later). A sibling without z stops the move.
     */
    public void updateZOrder() {
        DisplayObjectContainer p = parent;
        if (p == null) {
            return;
        }
        int i = p.children.indexOf(this);
        int j = i;
        while (j > 0 && getDobZ(p.getChildAt(j - 1)) > myZ) {
            j--;
        }
        while (j >= i && j < p.children.size() - 1 && getDobZ(p.getChildAt(j + 1)) < myZ) {
            j++;
        }
        if (j != i) {
            p.children.remove(i);
            p.children.add(j, this);
        }
    }

    public Projector2d getProjector() {
        return myProjector;
    }

    public void setProjector(Projector2d projector) {
        myProjector = projector;
    }

    /** Mirrors the content about the actor's origin, on top of the actor's own scale. */
    public void setFlipX(boolean flip) {
        if (myIsFlipX == flip) {
            return;
        }
        myIsFlipX = flip;
        for (int i = 0; i < children.size(); i++) {
            DisplayObject child = children.get(i);
            child.setX(-child.getX());
            child.setScaleX(-child.getScaleX());
        }
    }

    /** The width of the content's sprites in the parent's units, rotation left out. */
    public float getWidth() {
        float[] range = {Float.MAX_VALUE, -Float.MAX_VALUE};
        addExtent(this, 0, 1, range);
        return range[1] < range[0] ? 0 : range[1] - range[0];
    }

    /**
     * Widens range by the x extent of dob, where x0 + scale * x maps a point of dob's parent
     * to the actor's parent.
     */
    private static void addExtent(DisplayObject dob, float x0, float scale, float[] range) {
        float sx = dob.getScaleX();
        float a = x0 + scale * (dob.getX() - sx * dob.getPivotX());
        float b = scale * sx;
        if (dob instanceof Sprite && sx != 0) {
            float end = a + b * ((Sprite) dob).getWidth() / Math.abs(sx);
            range[0] = Math.min(range[0], Math.min(a, end));
            range[1] = Math.max(range[1], Math.max(a, end));
        }
        if (dob instanceof DisplayObjectContainer) {
            DisplayObjectContainer c = (DisplayObjectContainer) dob;
            for (int i = 0; i < c.children.size(); i++) {
                addExtent(c.getChildAt(i), a, b, range);
            }
        }
    }
}
