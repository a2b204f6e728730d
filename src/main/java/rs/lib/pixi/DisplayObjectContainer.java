/*
 * Keeps the children list and each child's parent link in step, and pushes container-level changes
 * down the subtree. addChild and addChildAt both go through insert(), which detaches the child
 * from any old parent, marks its world values out of date, rebuilds its colour composite and hands
 * it the stage. Each override below calls the DisplayObject version first and then recurses over
 * the children in list order, so one call on a container reaches every descendant.
 */
package rs.lib.pixi;

import java.util.ArrayList;

import rs.lib.color.CtvUtil;
import rs.lib.event.Signal;

/**
 * A display object with children, drawn in list order. It passes its stage, the out-of-date marks
 * of its world values and its colour transform on to them.
 */
public class DisplayObjectContainer extends DisplayObject {
    public final ArrayList<DisplayObject> children = new ArrayList<>();
    /** Touches routed here by the stage's InteractionManager, as RsMotionEvent. */
    public final Signal onMotion = new Signal();
    /** Whether the last touch routed here was over this container or a child. */
    protected boolean myHit;

    public void addChild(DisplayObject child) {
        insert(child, children.size());
    }

    public void addChildAt(DisplayObject child, int index) {
        insert(child, index);
    }

    private void insert(DisplayObject child, int index) {
        if (child.parent != null) {
            // Moving a child later within this same list: removing it first shifts later indices
            // down by one. For [A,B,C] and addChildAt(A,3), index becomes 2, the list is [B,C]
            // after removal, and A lands last; without the decrement add(3) would be out of range.
            if (child.parent == this && children.indexOf(child) < index) index--;
            // Detaching runs the old parent's removeChild, so the child gets setStage(null) and
            // afterRemoved() there before it is added here.
            child.parent.removeChild(child);
        }
        children.add(index, child);
        child.parent = this;
        child.invalidateWorldTransform();
        child.invalidateWorldAlpha();
        child.invalidateWorldVisible();
        // The child's composite is built from this container's composite, so it is rebuilt now
        // rather than only marked out of date.
        child.updateColorTransform();
        // A container not yet on a stage passes the stage on later, when its own setStage
        // recurses.
        if (stage != null) child.setStage(stage);
        child.afterAdded();
    }

    public void removeChild(DisplayObject child) {
        // A child not in this list is left alone: no hooks run and its parent is untouched.
        if (!children.remove(child)) return;
        child.setStage(null);
        child.parent = null;
        child.invalidateWorldTransform();
        child.invalidateWorldAlpha();
        child.invalidateWorldVisible();
        child.afterRemoved();
    }

    public DisplayObject getChildAt(int index) {
        return children.get(index);
    }

    /** The first direct child with that name, or null. */
    public DisplayObject getChildByName(String name) {
        for (int i = 0; i < children.size(); i++) {
            DisplayObject child = children.get(i);
            // name must not be null; children whose name is null never match.
            if (name.equals(child.name)) return child;
        }
        return null;
    }

    @Override
    protected void doDispose() {
        // Iterating a copy keeps the loop stable if a child's disposal changes this list.
        for (DisplayObject child : children.toArray(new DisplayObject[0])) {
            child.dispose();
        }
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        for (int i = 0; i < children.size(); i++) {
            children.get(i).setStage(stage);
        }
    }

    @Override
    protected void updateTransform() {
        super.updateTransform();
        for (int i = 0; i < children.size(); i++) {
            children.get(i).updateTransform();
        }
    }

    @Override
    protected void invalidateWorldTransform(boolean skipText) {
        super.invalidateWorldTransform(skipText);
        for (int i = 0; i < children.size(); i++) {
            children.get(i).invalidateWorldTransform(skipText);
        }
    }

    @Override
    protected void invalidateWorldAlpha() {
        super.invalidateWorldAlpha();
        for (int i = 0; i < children.size(); i++) {
            children.get(i).invalidateWorldAlpha();
        }
    }

    @Override
    protected void invalidateWorldClipRect() {
        super.invalidateWorldClipRect();
        for (int i = 0; i < children.size(); i++) {
            children.get(i).invalidateWorldClipRect();
        }
    }

    @Override
    protected void invalidateWorldVisible() {
        super.invalidateWorldVisible();
        for (int i = 0; i < children.size(); i++) {
            children.get(i).invalidateWorldVisible();
        }
    }

    /**
     * The composite is this container's transform after its parent's composite; the children
     * then merge it with their own.
     */
    @Override
    public void updateColorTransform() {
        // Four cases: neither transform gives a null composite; only one of them is copied; both
        // are concatenated, own transform first, then the parent's.
        float[] parentCtv = parent != null ? parent.getCompositeColorTransform() : null;
        if (parentCtv == null && myColorTransform == null) {
            myCompositeColorTransform = null;
        } else {
            // The existing vector is reused, so a composite is only allocated the first time one
            // is needed.
            if (myCompositeColorTransform == null) myCompositeColorTransform = CtvUtil.createVector();
            if (parentCtv == null) {
                CtvUtil.copy(myColorTransform, myCompositeColorTransform);
            } else if (myColorTransform == null) {
                CtvUtil.copy(parentCtv, myCompositeColorTransform);
            } else {
                CtvUtil.concatTransforms(myColorTransform, parentCtv, myCompositeColorTransform);
            }
        }
        myColorTransformInvalid = false;
        // Children read this container's composite through parent.getCompositeColorTransform(), so
        // it must be settled before they recompute.
        for (int i = 0; i < children.size(); i++) {
            children.get(i).updateColorTransform();
        }
    }
}
