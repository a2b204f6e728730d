/*
 * Plays a looping wind sound and, on each tick of the stage model's ticker, sets its volume from
 * the dynamic wind model's speed. start() creates the loop and subscribes to the ticker, and
 * dispose() undoes both. setPlay may be called before or after start, since the wanted state is
 * kept in myIsPlay and applied when the loop is created.
 */
package yo.lib.sound.americana;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.sound.RsGaplessLoop;

import yo.lib.stage.model.YoStageModel;
import yo.lib.stage.util.DynamicWindModel;

/** The americana's ambient sound: a wind loop whose volume follows the wind speed. */
public class AmericanaSoundController {
    private final YoStageModel myModel;
    private final DynamicWindModel myWindModel;
    private RsGaplessLoop myWindLoop;
    private boolean myIsPlay;

    private EventListener onTick = new EventListener() {
        @Override
        public void onEvent(Event event) {
            // The speed is scaled so that 10 or more, in either direction, gives full volume: a
            // speed of -4 gives 0.4.
            myWindLoop.setVolume(Math.min(1, Math.abs(myWindModel.getSpeed()) / 10));
        }
    };

    public AmericanaSoundController(YoStageModel model, DynamicWindModel windModel) {
        myModel = model;
        myWindModel = windModel;
    }

    public void start() {
        myWindLoop = new RsGaplessLoop(myModel.soundManager, "yolib/wind_loop.ogg");
        myWindLoop.setPlay(myIsPlay);
        myWindLoop.run(true);
        myModel.ticker.onTick.add(onTick);
    }

    public void setPlay(boolean play) {
        myIsPlay = play;
        if (myWindLoop != null) myWindLoop.setPlay(play);
    }

    public void dispose() {
        // Does nothing if start was never called or dispose already ran.
        if (myWindLoop == null) return;
        myModel.ticker.onTick.remove(onTick);
        myWindLoop.dispose();
        myWindLoop = null;
    }
}
