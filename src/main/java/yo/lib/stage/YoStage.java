package yo.lib.stage;

import rs.lib.D;
import rs.lib.Range;
import rs.lib.display.RsBox;
import rs.lib.event.Event;
import rs.lib.event.Signal;
import rs.lib.font.FontStyle;
import rs.lib.pixi.BaseTextureLoadTask;
import rs.lib.pixi.PixiRenderer;
import rs.lib.pixi.SimpleTextureLoadTask;
import rs.lib.sound.RsSoundPool;
import rs.lib.task.Task;
import yo.lib.stage.landscape.ILandscapeHost;
import yo.lib.stage.landscape.Landscape;
import yo.lib.stage.model.YoStageModel;

/**
 * The GL box that shows a landscape, and the sky that the landscape holds, drawn from a
 * YoStageModel. It sizes the landscape to itself, passes on play and parallax, and keeps the
 * sound pool, fonts and core textures that landscapes share.
 */
public class YoStage extends RsBox implements ILandscapeHost {
    public final Signal onLandscapeChange = new Signal();
    public FontStyle mediumFontStyle;
    public FontStyle smallFontStyle;
    private final YoStageModel myModel;
    private final PixiRenderer myRenderer;
    private final CoreTextures myCoreTextures;
    private Landscape myLandscape;
    private Exception myLandscapeError;
    private boolean myIsParallaxEnabled = true;
    private int myHudDisclosureY;
    private RsSoundPool mySoundPool;

    public YoStage(YoStageModel model, PixiRenderer renderer) {
        myModel = model;
        myRenderer = renderer;
        myCoreTextures = new CoreTextures(renderer);
    }

    public PixiRenderer getRenderer() {
        return myRenderer;
    }

    public YoStageModel getModel() {
        return myModel;
    }

    @Override
    public YoStageModel getStageModel() {
        return myModel;
    }

    public CoreTextures getCoreTextures() {
        return myCoreTextures;
    }

    public Landscape getLandscape() {
        return myLandscape;
    }

    /** Why the last landscape could not be shown, or null. */
    public Exception getLandscapeError() {
        return myLandscapeError;
    }

    /**
     * Shows the landscape, loaded and preloaded, in place of the current one, which is disposed.
     * Null (a failed load) keeps the current one and records an error; so does a landscape that
     * fails to attach.
     */
    public void selectLandscape(Landscape landscape) {
        if (landscape == myLandscape) return;
        myLandscapeError = null;
        if (landscape == null) {
            myLandscapeError = new Exception("Landscape not loaded");
        } else {
            if (myLandscape != null) {
                myLandscape.detach();
                myLandscape.dispose();
            }
            myLandscape = landscape;
            addChildAt(landscape, 0);
            try {
                landscape.attach(this, landscape.info);
                landscape.setViewport((int) myWidth, (int) myHeight);
                landscape.setPlay(myIsPlay);
            } catch (Exception e) {
                D.severe(e);
                myLandscapeError = e;
            }
            // The new landscape gets the whole model.
            myModel.requestDelta().all = true;
            myModel.apply();
        }
        onLandscapeChange.dispatch(null);
    }

    public boolean isParallaxEnabled() {
        return myIsParallaxEnabled;
    }

    public void setParallaxEnabled(boolean value) {
        if (myIsParallaxEnabled == value) return;
        myIsParallaxEnabled = value;
        if (myLandscape != null) myLandscape.invalidate();
    }

    /** The widths that a landscape should fit: the shorter and the longer side of the stage. */
    public Range getWidthRange() {
        return new Range(Math.min(myWidth, myHeight), Math.max(myWidth, myHeight));
    }

    /** The height of the stage that the HUD covers, which a framed landscape keeps clear of. */
    public int getHudDisclosureY() {
        return myHudDisclosureY;
    }

    public void setHudDisclosureY(int value) {
        if (myHudDisclosureY == value) return;
        myHudDisclosureY = value;
        if (myLandscape != null) myLandscape.invalidate();
    }

    /** The pool for landscape sounds; null when the stage has no sound manager. */
    public RsSoundPool getSoundPool() {
        if (mySoundPool == null && myModel.soundManager != null) {
            mySoundPool = new RsSoundPool(myModel.soundManager);
        }
        return mySoundPool;
    }

    public void setSize(float width, float height) {
        if (myWidth == width && myHeight == height) return;
        myWidth = width;
        myHeight = height;
        invalidate();
        onResize.dispatch(new Event("resize"));
    }

    @Override
    protected void doLayout() {
        if (myLandscape != null) myLandscape.setViewport((int) myWidth, (int) myHeight);
    }

    @Override
    protected void doContentPlay(boolean play) {
        if (myLandscape != null) myLandscape.setPlay(play);
        if (mySoundPool != null) mySoundPool.setPlay(play);
    }

    @Override
    protected void doBeforeChildrenDispose() {
        if (myLandscape != null) {
            myLandscape.detach();
            myLandscape = null;
        }
        if (mySoundPool != null) {
            mySoundPool.dispose();
            mySoundPool = null;
        }
        myCoreTextures.overcastTextureTask.getTexture().dispose();
        myModel.dispose();
    }

    /** Textures that the sky of every landscape uses, loaded once for the stage. */
    public static class CoreTextures {
        public final BaseTextureLoadTask overcastTextureTask;

        CoreTextures(PixiRenderer renderer) {
            overcastTextureTask = new SimpleTextureLoadTask(renderer, "yolib/overcast.png");
        }

        /** The task that loads them, to run before the stage shows. */
        public Task requestLoadTask() {
            return overcastTextureTask;
        }
    }
}
