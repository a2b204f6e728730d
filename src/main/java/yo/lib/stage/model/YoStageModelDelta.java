package yo.lib.stage.model;

import yo.lib.model.location.moment.MomentModelDelta;

/**
 * What changed in a YoStageModel: all of it, the light, the day, and the moment model's own
 * delta when the change came from there.
 */
public class YoStageModelDelta {
    public boolean all;
    public boolean light;
    public boolean day;
    public MomentModelDelta momentModelDelta;
}
