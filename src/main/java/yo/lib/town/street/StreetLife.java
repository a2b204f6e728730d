/*
 * Runs the actors on a town's streets. It loads the "actors" sprite tree during preload and hangs
 * its actors container on the part's content while attached. On each stage tick, while playing, it
 * ticks every actor and then the men controller. Actors join through addActor, which keeps them
 * ordered by z, and clear or dispose removes them all.
 */
package yo.lib.town.street;

import java.util.ArrayList;

import rs.lib.Projector2d;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.task.CompositeTask;
import rs.lib.texture.SimpleSpriteTreeLoadTask;
import rs.lib.texture.SpriteTree;
import rs.lib.texture.SpriteTreeLoadTask;

import yo.lib.stage.YoStage;
import yo.lib.stage.landscape.LandscapeActor;
import yo.lib.stage.landscape.LandscapePart;
import yo.lib.town.creature.CreatureContext;

/**
 * The life of a town's streets: the roads, and the actors on them, which it ticks with the
 * stage ticker while it plays. Its men come and go through a MenController. The actors'
 * shapes come from the "actors" sprite tree of the landscape's folder.
 */
public class StreetLife extends LandscapePart {
    public Projector2d projector = new Projector2d();
    public ArrayList<Street> streets = new ArrayList<>();
    public ArrayList<Road> roads = new ArrayList<>();
    private final DisplayObjectContainer myActors = new DisplayObjectContainer();
    private final CreatureContext myCreatureContext = new CreatureContext(this);
    private final MenController myMenController = new MenController(this);
    /**
     * Set only by the preload contribution, so until then the sprite tree is null.
     */
    private SpriteTreeLoadTask myActorsTask;

    private EventListener onTick = new EventListener() {
        @Override
        public void onEvent(Event event) {
            if (!isPlay()) return;
            float dt = stageModel.ticker.lastDeltaMs;
            // The loop runs over a copy, so actors that leave during their tick don't disturb it;
            // the parent check skips an actor already removed earlier in the same pass.
            for (DisplayObject dob : myActors.children.toArray(new DisplayObject[0])) {
                if (dob instanceof LandscapeActor && dob.parent == myActors) ((LandscapeActor) dob).tick(dt);
            }
            // The controller runs after the actors, so any man it adds first ticks on the next
            // pass.
            myMenController.tick(dt);
        }
    };

    public StreetLife(String name) {
        super(name);
    }

    @Override
    protected void doContributePreloadTask(CompositeTask task, YoStage yoStage) {
        myActorsTask = new SimpleSpriteTreeLoadTask(yoStage.getRenderer(), myLandscape.getTextureDir() + "/actors");
        task.add(myActorsTask);
    }

    public SpriteTree getActorsSpriteTree() {
        return myActorsTask == null ? null : myActorsTask.getSpriteTree();
    }

    @Override
    protected void doAttach() {
        getContentDob().addChild(myActors);
        // Subscribing here and unsubscribing in doDetach means ticks arrive only while the part is
        // attached.
        stageModel.ticker.onTick.add(onTick);
    }

    @Override
    protected void doDetach() {
        stageModel.ticker.onTick.remove(onTick);
        if (myActors.parent != null) myActors.parent.removeChild(myActors);
    }

    @Override
    protected void doDispose() {
        // The actors are disposed before the sprite tree.
        clear();
        SpriteTree tree = getActorsSpriteTree();
        if (tree != null) tree.dispose();
    }

    /** Puts the actor among the others by its z. */
    public void addActor(LandscapeActor actor) {
        myActors.addChild(actor);
        // Z ordering is switched on before the first update, so the actor lands at its depth among
        // the others.
        actor.setZOrderUpdateEnabled(true);
        actor.updateZOrder();
    }

    public DisplayObjectContainer getActorsContainer() {
        return myActors;
    }

    /** Removes every actor. */
    public void clear() {
        // The loop runs over a copy, so any removal caused by a dispose doesn't break it.
        for (DisplayObject dob : myActors.children.toArray(new DisplayObject[0])) dob.dispose();
    }

    public MenController getMenController() {
        return myMenController;
    }

    public CreatureContext getCreatureContext() {
        return myCreatureContext;
    }
}
