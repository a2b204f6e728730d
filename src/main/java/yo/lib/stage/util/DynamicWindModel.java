package yo.lib.stage.util;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import yo.lib.stage.model.YoStageModel;

/**
 * The wind of a stage model as it varies in time: while playing, its speed across the screen
 * swings from the steady wind up to the gusts and back every 8 seconds.
 */
public class DynamicWindModel {
    private YoStageModel myStageModel;
    private boolean myIsPlay;
    private float myTimeMs;
    private float mySpeed;

    private EventListener onTick = new EventListener() {
        public void onEvent(Event event) {
            myTimeMs += myStageModel.ticker.lastDeltaMs;
            update();
        }
    };

    public void setStageModel(YoStageModel model) {
        boolean play = myIsPlay;
        setPlay(false);
        myStageModel = model;
        setPlay(play);
        if (model != null) update();
    }

    public void setPlay(boolean play) {
        if (myIsPlay == play) return;
        myIsPlay = play;
        if (myStageModel == null) return;
        if (play) {
            myStageModel.ticker.onTick.add(onTick);
        } else {
            myStageModel.ticker.onTick.remove(onTick);
        }
    }

    /** The speed across the screen now, in m/s, positive to the right. */
    public float getSpeed() {
        return mySpeed;
    }

    public void dispose() {
        setPlay(false);
        myStageModel = null;
    }

    private void update() {
        float base = myStageModel.getWindSpeed2d();
        float gusts = myStageModel.findSpeed2d(myStageModel.getWeather().wind.gustsSpeed.value);
        float k = (float) Math.max(0, Math.sin(myTimeMs * 2 * Math.PI / 8000));
        mySpeed = gusts == 0 ? base : base + (gusts - base) * k;
    }
}
