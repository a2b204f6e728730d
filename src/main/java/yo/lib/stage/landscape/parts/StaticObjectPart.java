package yo.lib.stage.landscape.parts;

import rs.lib.color.CtvUtil;
import rs.lib.pixi.DisplayObject;

import yo.lib.model.location.climate.SeasonMap;
import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.YoStageModelDelta;

/**
 * A still object of the land at a distance: it moves with that distance's parallax and takes
 * the light hazed by it. With snowInWinter its "snow" child shows in winter only.
 */
public class StaticObjectPart extends LandscapePart {
    public boolean snowInWinter;
    private final float myDistance;
    private final float[] myCt = CtvUtil.createVector();

    public StaticObjectPart(String name, float distance) {
        super(name);
        myDistance = distance;
        setParallaxDistance(distance);
    }

    @Override
    protected void doAttach() {
        update();
    }

    @Override
    protected void doStageModelChange(YoStageModelDelta delta) {
        if (delta.all || delta.light || delta.day) update();
    }

    private void update() {
        if (myDob == null) return;
        stageModel.findColorTransform(myCt, myDistance);
        myDob.setColorTransform(myCt);
        DisplayObject snow = snowInWinter ? getContentDob().getChildByName("snow") : null;
        if (snow != null) snow.setVisible(SeasonMap.SEASON_WINTER.equals(getSeasonId()));
    }
}
