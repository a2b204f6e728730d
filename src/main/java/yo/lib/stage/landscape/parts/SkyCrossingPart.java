package yo.lib.stage.landscape.parts;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.DisplayObject;
import rs.lib.util.RandomUtil;

import yo.lib.stage.landscape.LandscapePart;

/**
 * Sends a flyer across the part's content from time to time, on the stage ticker while it
 * plays. Subclasses make the flyer and set its height and speed.
 */
public abstract class SkyCrossingPart extends LandscapePart {
    private DisplayObject myFlyer;
    private float mySpeed;
    private float myWaitMs = 1000;

    private EventListener onTick = new EventListener() {
        @Override
        public void onEvent(Event event) {
            if (!isPlay() || getContentDob() == null) return;
            float dt = stageModel.ticker.lastDeltaMs;
            float width = myLandscape.getLand().getWidth();
            if (myFlyer == null) {
                myWaitMs -= dt;
                if (myWaitMs > 0) return;
                myFlyer = createFlyer();
                mySpeed = (Math.random() < 0.5 ? 1 : -1) * startFlyer(myFlyer);
                myFlyer.setX(mySpeed > 0 ? 0 : width);
                getContentDob().addChild(myFlyer);
                return;
            }
            myFlyer.setX(myFlyer.getX() + mySpeed * dt / 1000);
            if (myFlyer.getX() < 0 || myFlyer.getX() > width) {
                removeFlyer();
                myWaitMs = RandomUtil.rangeFloat(10000, 40000);
            }
        }
    };

    public SkyCrossingPart(String name, String name2) {
        super(name, name2);
    }

    /** Makes a new flyer. */
    protected abstract DisplayObject createFlyer();

    /** Sets the flyer's y and scale, and returns its speed in units per second. */
    protected abstract float startFlyer(DisplayObject flyer);

    @Override
    protected void doAttach() {
        stageModel.ticker.onTick.add(onTick);
    }

    @Override
    protected void doDetach() {
        stageModel.ticker.onTick.remove(onTick);
        removeFlyer();
    }

    private void removeFlyer() {
        if (myFlyer == null) return;
        if (myFlyer.parent != null) myFlyer.parent.removeChild(myFlyer);
        myFlyer.dispose();
        myFlyer = null;
    }
}
