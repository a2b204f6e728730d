/*
 * Drives the chimney smoke from the stage model's ticker. The tick listener is added only while
 * the part plays, and dispose removes it. Each tick counts down to the next puff, then ages, moves
 * and grows every child of the content. A stage model change that brings light or all recolours
 * the whole container.
 */
package yo.lib.stage.landscape.parts;

import rs.lib.color.CtvUtil;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Quad;

import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.YoStageModelDelta;

/**
 * Smoke from a chimney at a point of the parent's content: while playing, grey puffs rise from
 * it, drift with the wind, grow and fade. The smoke takes the ambient light.
 */
public class HouseSmokePart extends LandscapePart {
    private static final float PUFF_MS = 700;
    private static final float LIFE_MS = 4000;
    private final float myScale;
    /**
     * This starts at 0, so the first tick emits a puff at once; after that, one comes every
     * PUFF_MS.
     */
    private float myPuffMs;
    private final float[] myCt = CtvUtil.createVector();

    private EventListener onTick = new EventListener() {
        @Override
        public void onEvent(Event event) {
            tick(stageModel.ticker.lastDeltaMs);
        }
    };

    public HouseSmokePart(float scale) {
        myScale = scale;
        myDob = new DisplayObjectContainer();
    }

    public void setLocation(float x, float y) {
        myDob.setX(x);
        myDob.setY(y);
    }

    @Override
    protected void doPlay(boolean play) {
        if (play) stageModel.ticker.onTick.add(onTick);
        else stageModel.ticker.onTick.remove(onTick);
    }

    @Override
    protected void doStageModelChange(YoStageModelDelta delta) {
        if (!delta.all && !delta.light) return;
        stageModel.findColorTransform(myCt, Float.NaN);
        myDob.setColorTransform(myCt);
    }

    @Override
    protected void doDispose() {
        if (isPlay()) doPlay(false);
    }

    private void tick(float ms) {
        DisplayObjectContainer c = getContentDob();
        myPuffMs -= ms;
        if (myPuffMs <= 0) {
            myPuffMs = PUFF_MS;
            Quad puff = new Quad(6 * myScale, 6 * myScale);
            puff.setColor(0xDDDDDD);
            c.addChild(puff);
        }
        float wind = stageModel.getWindSpeed2d();
        // The loop walks a copy, so it is unaffected if a disposal changes the children.
        for (DisplayObject puff : c.children.toArray(new DisplayObject[0])) {
            // Alpha drops by ms/LIFE_MS, so a puff at alpha 1 is disposed after 4000 ms of ticks.
            float alpha = puff.getAlpha() - ms / LIFE_MS;
            if (alpha <= 0) {
                puff.dispose();
                continue;
            }
            puff.setAlpha(alpha);
            // Puffs rise by 0.01 × scale per ms (10 units a second at scale 1) and drift by 0.002
            // × wind × scale per ms.
            puff.setY(puff.getY() - 0.01f * myScale * ms);
            puff.setX(puff.getX() + 0.002f * wind * myScale * ms);
            // As alpha falls from 1 to 0, the scale grows from 1 to 2.
            puff.setScaleX(2 - alpha);
            puff.setScaleY(2 - alpha);
        }
    }
}
