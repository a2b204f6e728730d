package yo.lib.stage.landscape.parts;

import java.util.ArrayList;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.PixiRenderer;
import rs.lib.task.CompositeTask;
import rs.lib.task.TaskEvent;
import rs.lib.texture.SimpleSpriteTreeLoadTask;
import rs.lib.texture.SpriteTree;
import rs.lib.texture.SpriteTreeLoadTask;

import yo.lib.stage.YoStage;
import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.YoStageModelDelta;

/**
 * A part that shows the sprite tree of the current season. The tree's "picture" node is its
 * content, where the children find their display objects. When the season's url changes it
 * loads the new tree, then swaps it in and binds the children again. By default a season's url
 * is the landscape's texture folder and the season's name, an assets path.
 */
public class SeasonBook extends LandscapePart {
    public interface SeasonToUrl {
        String get(String season);
    }

    public interface SeasonToLoadTask {
        SpriteTreeLoadTask create(PixiRenderer renderer, String season);
    }

    public SeasonToUrl delegateSeasonToUrl;
    public SeasonToLoadTask delegateSeasonToLoadTask;
    /** Fires when a season load ends; getSeasonLoadError() tells how. */
    public Signal onChange = new Signal();

    private String myUrl;
    private SpriteTreeLoadTask myTask;
    private SpriteTree myTree;
    private DisplayObject myContent;
    private Exception mySeasonLoadError;

    private EventListener onLoadFinish = new EventListener() {
        @Override
        public void onEvent(Event event) {
            SpriteTreeLoadTask task = (SpriteTreeLoadTask) ((TaskEvent) event).getTask();
            task.onFinishSignal.remove(this);
            myTask = null;
            mySeasonLoadError = task.getError();
            if (task.getSpriteTree() != null) selectTree(task.getSpriteTree());
            onChange.dispatch(null);
            myLandscape.notifyOnSeasonLoadFinish(task);
        }
    };

    public SeasonBook(String name) {
        super(name);
        myDob = new DisplayObjectContainer();
        myDob.name = name;
    }

    public Exception getSeasonLoadError() {
        return mySeasonLoadError;
    }

    @Override
    public DisplayObjectContainer getContentDob() {
        return myContent != null ? (DisplayObjectContainer) myContent : (DisplayObjectContainer) myDob;
    }

    @Override
    protected void doContributePreloadTask(CompositeTask task, YoStage yoStage) {
        SpriteTreeLoadTask t = load(yoStage.getRenderer());
        if (t != null) task.add(t);
    }

    @Override
    protected void doStageModelChange(YoStageModelDelta delta) {
        if (!delta.all && !delta.day) return;
        SpriteTreeLoadTask t = load(myLandscape.getYoStage().getRenderer());
        if (t != null) t.start();
    }

    /** Makes the load task of the current season when its url differs from the last one. */
    private SpriteTreeLoadTask load(PixiRenderer renderer) {
        String season = getSeasonId();
        String url = delegateSeasonToUrl != null ? delegateSeasonToUrl.get(season) : myLandscape.getTextureDir() + "/" + season;
        if (url.equals(myUrl)) return null;
        cancelLoad();
        myUrl = url;
        myTask = delegateSeasonToLoadTask != null ? delegateSeasonToLoadTask.create(renderer, season) : new SimpleSpriteTreeLoadTask(renderer, url);
        if (myTask == null) return null;
        myTask.onFinishSignal.add(onLoadFinish);
        myLandscape.notifyOnSeasonLoadStart();
        return myTask;
    }

    private void cancelLoad() {
        if (myTask == null) return;
        myTask.onFinishSignal.remove(onLoadFinish);
        myTask.cancel();
        myLandscape.notifyOnSeasonLoadFinish(myTask);
        myTask = null;
    }

    private void selectTree(SpriteTree tree) {
        ArrayList<LandscapePart> children = new ArrayList<>(myChildren);
        boolean attached = isAttached();
        if (attached) for (LandscapePart part : children) part.detach();
        if (myContent != null) myContent.dispose();
        if (myTree != null) myTree.dispose();
        myTree = tree;
        myContent = tree.buildDobForKey("picture");
        if (myContent != null) ((DisplayObjectContainer) myDob).addChild(myContent);
        doTreeChange(tree);
        if (attached) {
            for (LandscapePart part : children) part.attach();
            myLandscape.invalidate();
        }
    }

    /** Called when a new season tree is shown. */
    protected void doTreeChange(SpriteTree tree) {
    }

    protected DisplayObject getContent() {
        return myContent;
    }

    @Override
    protected void doDispose() {
        cancelLoad();
        if (myTree != null) myTree.dispose();
        myTree = null;
    }
}
