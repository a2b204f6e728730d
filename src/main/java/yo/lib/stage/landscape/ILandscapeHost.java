package yo.lib.stage.landscape;

import yo.lib.stage.model.YoStageModel;

/**
 * What a landscape is attached to: the holder of the stage model that it follows.
 */
public interface ILandscapeHost {
    YoStageModel getStageModel();
}
