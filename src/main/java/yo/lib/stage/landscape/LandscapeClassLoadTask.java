/*
 * Builds a landscape from the class registered for an id in LandscapeInfoCollection. It
 * instantiates that class, initialises it with the stage and info, and queues its preload task as
 * a child. A missing info or class fails the task.
 */
package yo.lib.stage.landscape;

import yo.lib.stage.YoStage;

public class LandscapeClassLoadTask extends LandscapeLoadTask {
	private String myLandscapeId;

	public LandscapeClassLoadTask(YoStage stage, String landscapeId) {
		super(stage, landscapeId);
		myLandscapeId = landscapeId;
		myName = "LandscapeClassLoadTask, landscapeId=" + landscapeId;
	}

	@Override
	protected void doInit() {
		super.doInit();
		LandscapeInfo info = LandscapeInfoCollection.geti().get(myLandscapeId);
		if (info == null || info.getLandscapeClass() == null) {
			errorFinish(new Exception("Not found, id=" + myLandscapeId));
			return;
		}
		Class<Landscape> landscapeClass = info.getLandscapeClass();
		// When the registered class is SkyLandscape, nothing is instantiated, initialised or
		// preloaded here.
		if ((Class<?>) landscapeClass != SkyLandscape.class) {
			try {
				landscape = landscapeClass.newInstance();
			}
			catch (InstantiationException e) {
				errorFinish(e);
				e.printStackTrace();
				return;
			} catch (IllegalAccessException e) {
				errorFinish(e);
				e.printStackTrace();
				return;
			}
			// The landscape is initialised before its preload task is created, so that task is
			// built from an initialised landscape.
			landscape.init(myYoStage, info);
			add(landscape.createPreloadTask(myYoStage), true);
		}
	}
}
