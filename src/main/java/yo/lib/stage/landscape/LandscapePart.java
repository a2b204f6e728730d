package yo.lib.stage.landscape;

import java.util.ArrayList;

import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Point;
import rs.lib.sound.RsSoundManager;
import rs.lib.task.CompositeTask;

import yo.lib.model.location.climate.SeasonMap;
import yo.lib.stage.YoStage;
import yo.lib.stage.model.YoStageModel;
import yo.lib.stage.model.YoStageModelDelta;

/**
 * A node of a landscape's part tree. On attach it takes the child of its parent's content that
 * has its name, or puts its own display object (myDob, set before attach) into that content. It
 * passes the landscape's events down to its children, and shifts its display object by the
 * parallax of its distance when the landscape reflects parallax. Subclasses work in the do...
 * hooks.
 */
public class LandscapePart {
    protected ArrayList<LandscapePart> myChildren = new ArrayList<>();
    protected Landscape myLandscape;
    protected YoStageModel stageModel;
    protected LandscapePart myParent;
    protected String myName;
    /** A second name, which a subclass reads as it needs. */
    protected String myName2;
    protected DisplayObject myDob;

    private boolean myIsBound;
    private boolean myIsInitialized;
    private boolean myIsAttached;
    private boolean myIsPlay;
    private float myParallaxDistance = Float.NaN;
    private float myX0;
    private float myY0;

    public LandscapePart() {
    }

    public LandscapePart(String name) {
        myName = name;
    }

    public LandscapePart(String name, String name2) {
        myName = name;
        myName2 = name2;
    }

    public void add(LandscapePart part) {
        part.myParent = this;
        myChildren.add(part);
        if (myIsInitialized) part.init(myLandscape);
        if (myIsAttached) {
            part.attach();
            myLandscape.reflectParallax();
        }
        if (myIsPlay) part.setPlay(true);
    }

    public void remove(LandscapePart part) {
        if (part.myIsAttached) part.detach();
        myChildren.remove(part);
        part.myParent = null;
    }

    public void init(Landscape landscape) {
        myLandscape = landscape;
        stageModel = landscape.getStageModel();
        myIsInitialized = true;
        doInit();
        for (LandscapePart part : children()) part.init(landscape);
    }

    public void attach() {
        myIsAttached = true;
        DisplayObjectContainer content = myParent == null ? null : myParent.getContentDob();
        if (myDob == null && myName != null && content != null) {
            myDob = content.getChildByName(myName);
            myIsBound = myDob != null;
        } else if (myDob != null && myDob.parent == null && content != null) {
            content.addChild(myDob);
        }
        doAttach();
        if (myDob != null && myParent != null) {
            myX0 = myDob.getX();
            myY0 = myDob.getY();
        }
        for (LandscapePart part : children()) part.attach();
    }

    public void detach() {
        for (LandscapePart part : children()) part.detach();
        doDetach();
        if (myDob != null && myParent != null) {
            myDob.setX(myX0);
            myDob.setY(myY0);
        }
        if (myIsBound) {
            myDob = null;
            myIsBound = false;
        } else if (myDob != null && myParent != null && myDob.parent != null) {
            myDob.parent.removeChild(myDob);
        }
        myIsAttached = false;
    }

    public void setPlay(boolean play) {
        if (myIsPlay == play) return;
        myIsPlay = play;
        doPlay(play);
        for (LandscapePart part : children()) part.setPlay(play);
    }

    public void stageModelChange(YoStageModelDelta delta) {
        doStageModelChange(delta);
        for (LandscapePart part : children()) part.stageModelChange(delta);
    }

    public void contributePreloadTask(CompositeTask task, YoStage yoStage) {
        doContributePreloadTask(task, yoStage);
        for (LandscapePart part : children()) part.contributePreloadTask(task, yoStage);
    }

    /** Gives the event to the first part of the tree that knows it. */
    public boolean specialEvent(String name) {
        if (doSpecialEvent(name)) return true;
        for (LandscapePart part : children()) {
            if (part.specialEvent(name)) return true;
        }
        return false;
    }

    /** Detaches the part, disposes its subtree and its own display object, and leaves the parent. */
    public void dispose() {
        if (myIsAttached) detach();
        for (LandscapePart part : children()) part.dispose();
        doDispose();
        if (myDob != null && !myIsBound) myDob.dispose();
        myDob = null;
        if (myParent != null) myParent.remove(this);
    }

    private LandscapePart[] children() {
        return myChildren.toArray(new LandscapePart[0]);
    }

    public DisplayObject getDob() {
        return myDob;
    }

    /** The container where the children look for their display objects. */
    public DisplayObjectContainer getContentDob() {
        return (DisplayObjectContainer) myDob;
    }

    public LandscapePart getParent() {
        return myParent;
    }

    public boolean isAttached() {
        return myIsAttached;
    }

    public boolean isPlay() {
        return myIsPlay;
    }

    public void setParallaxDistance(float distance) {
        myParallaxDistance = distance;
        if (myIsAttached && myDob != null) myLandscape.reflectParallax();
    }

    public boolean isParallaxSetInDescendant() {
        for (LandscapePart part : myChildren) {
            if (!Float.isNaN(part.myParallaxDistance) || part.isParallaxSetInDescendant()) return true;
        }
        return false;
    }

    /** Moves the display object from its place at attach by the shift at the part's distance. */
    public void reflectParallax() {
        if (myDob == null) return;
        Point p = myLandscape.projectShiftAtDistance(myParallaxDistance);
        myDob.setX(myX0 + p.x);
        myDob.setY(myY0 + p.y);
    }

    public float getVectorScale() {
        return myLandscape.getVectorScale();
    }

    public Landscape getLandscape() {
        return myLandscape;
    }

    public RsSoundManager getSoundManager() {
        return stageModel.soundManager;
    }

    /** The season of the stage model's day, summer while it is not known. */
    protected String getSeasonId() {
        String season = stageModel.getDay().getSeasonId();
        return season != null ? season : SeasonMap.SEASON_SUMMER;
    }

    protected void doInit() {
    }

    protected void doAttach() {
    }

    protected void doDetach() {
    }

    protected void doDispose() {
    }

    protected void doPlay(boolean play) {
    }

    protected boolean doSpecialEvent(String name) {
        return false;
    }

    protected void doStageModelChange(YoStageModelDelta delta) {
    }

    protected void doContributePreloadTask(CompositeTask task, YoStage yoStage) {
    }
}
