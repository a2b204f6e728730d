package rs.lib.display;

import rs.lib.event.Signal;
import rs.lib.pixi.DisplayObjectContainer;

/**
 * A container with a size that lays its content out lazily: invalidate() marks it, and
 * doLayout() runs in the next transform pass of the stage, or at once on apply(). Its
 * content plays while the box plays and is on a stage.
 */
public class RsBox extends DisplayObjectContainer {
    public Signal onResize = new Signal();
    protected float myWidth;
    protected float myHeight;
    protected boolean myIsPlay = true;
    private boolean myIsInvalid = true;
    private boolean myIsContentPlay;

    public RsBox() {
        myUpdateIsEnable = true;
    }

    public void invalidate() {
        myIsInvalid = true;
    }

    /** Lays the content out now if it was invalidated. */
    public void apply() {
        if (!myIsInvalid) return;
        myIsInvalid = false;
        doLayout();
    }

    protected void doLayout() {
    }

    @Override
    protected void doUpdateTransform() {
        apply();
    }

    public float getWidth() {
        return myWidth;
    }

    public float getHeight() {
        return myHeight;
    }

    public boolean isContentVisible() {
        return stage != null && isWorldVisible();
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // A hidden box may have skipped its layout.
        if (visible) invalidate();
    }

    public boolean isPlay() {
        return myIsPlay;
    }

    public void setPlay(boolean play) {
        myIsPlay = play;
        updateContentPlay(stage != null);
    }

    @Override
    protected void doStageAdded() {
        invalidate();
        updateContentPlay(true);
    }

    @Override
    protected void doStageRemoved() {
        updateContentPlay(false);
    }

    private void updateContentPlay(boolean onStage) {
        boolean play = myIsPlay && onStage;
        if (myIsContentPlay == play) return;
        myIsContentPlay = play;
        doContentPlay(play);
    }

    protected void doContentPlay(boolean play) {
    }

    @Override
    protected void doDispose() {
        doBeforeChildrenDispose();
        super.doDispose();
    }

    /** Called on dispose before the children are disposed. */
    protected void doBeforeChildrenDispose() {
    }
}
