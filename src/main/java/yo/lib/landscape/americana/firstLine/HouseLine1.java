package yo.lib.landscape.americana.firstLine;

import rs.lib.color.CtvUtil;
import rs.lib.pixi.DisplayObjectContainer;

import yo.lib.effects.garland.Garland;
import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.landscape.monitors.NewYearMonitor;
import yo.lib.stage.model.YoStageModelDelta;
import yo.lib.town.street.StreetLife;

/**
 * The houses along the near side of the street, with the lamps of a garland ("garland") that
 * shine in the dark of the New Year period.
 */
public class HouseLine1 extends LandscapePart {
    private final float[] myCt = CtvUtil.createVector();
    private NewYearMonitor myNewYearMonitor;
    private Garland myGarland;

    public HouseLine1() {
        super("firstLine");
    }

    @Override
    protected void doInit() {
        myNewYearMonitor = new NewYearMonitor(stageModel);
        // The street it stands on sends a Moroz in the same period.
        ((StreetLife) getParent()).getMenController().newYearMonitor = myNewYearMonitor;
    }

    @Override
    protected void doAttach() {
        DisplayObjectContainer dob = (DisplayObjectContainer) getContentDob().getChildByName("garland");
        if (dob == null) return;
        myGarland = new Garland(dob, stageModel.ticker);
        myGarland.setNewYearMonitor(myNewYearMonitor);
        myGarland.setPlay(isPlay());
        updateLight();
    }

    @Override
    protected void doDetach() {
        if (myGarland != null) myGarland.dispose();
        myGarland = null;
    }

    @Override
    protected void doDispose() {
        myNewYearMonitor.dispose();
    }

    @Override
    protected void doPlay(boolean play) {
        if (myGarland != null) myGarland.setPlay(play);
    }

    @Override
    protected void doStageModelChange(YoStageModelDelta delta) {
        if (myGarland != null && (delta.all || delta.light)) updateLight();
    }

    private void updateLight() {
        stageModel.findColorTransform(myCt, Float.NaN, "light");
        myGarland.updateLight(myCt, stageModel.light.findAmbientLightLuminance() < 0.5f);
    }
}
