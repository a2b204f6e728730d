package yo.host.view;

import rs.lib.pixi.PixiRenderer;
import rs.lib.sound.RsSoundManager;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.stage.YoStage;
import yo.lib.stage.model.YoStageModel;

/**
 * Creates a YoStage for a screen, on the GL thread of its renderer, following a moment model.
 */
public class YoStageController {
    /** The sound manager may be null for a silent stage. */
    public static YoStage create(String name, MomentModel momentModel, PixiRenderer renderer, RsSoundManager soundManager) {
        YoStageModel model = new YoStageModel(momentModel, renderer.stage.getTicker());
        model.soundManager = soundManager;
        YoStage stage = new YoStage(model, renderer);
        stage.name = name;
        return stage;
    }
}
