package yo.lib.stage.landscape;

import rs.lib.task.CompositeTask;

import yo.lib.stage.YoStage;

/**
 * Loads a landscape for a stage: a subclass makes it in doInit, initializes it and adds its
 * preload task. Start it on the stage's GL thread.
 */
public class LandscapeLoadTask extends CompositeTask {
    /** The landscape made, or null if none could be made. */
    public Landscape landscape;
    /** The id or path that the landscape was asked by. */
    public String landscapeString;
    protected YoStage myYoStage;

    public LandscapeLoadTask(YoStage yoStage, String landscapeString) {
        myYoStage = yoStage;
        this.landscapeString = landscapeString;
    }

    /** A landscape file without id or type ends the task with that error. */
    @Override
    protected void doStart() {
        try {
            super.doStart();
        } catch (LandscapeInfo.LandscapeFormatException e) {
            errorFinish(e);
        }
    }
}
