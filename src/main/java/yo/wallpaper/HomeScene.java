package yo.wallpaper;

import android.opengl.GLSurfaceView;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.PixiRenderer;
import rs.lib.task.TaskEvent;
import rs.lib.thread.AbstractGLThreadController;

import yo.app.model.AppModel;
import yo.host.Host;
import yo.host.view.YoStageController;
import yo.lib.model.location.Location;
import yo.lib.stage.YoStage;
import yo.lib.stage.landscape.LandscapeLoadTask;

/**
 * The live scene of the home location on a GL view: its landscape with the live weather, made by
 * the stage code of the main screen in the app's role 2, always the home location. The live
 * wallpaper and the daydream show it. Use it on the main thread.
 */
public class HomeScene {
    /** The app's role that always shows the home location. */
    private static final int ROLE_HOME = 2;
    public final GLSurfaceView view;
    private final AbstractGLThreadController myGlController = new AbstractGLThreadController() {};
    private final PixiRenderer myRenderer;
    private AppModel myModel;
    private YoStage myStage;

    private EventListener onSurfaceCreated = new EventListener() {
        public void onEvent(Event event) {
            myRenderer.onSurfaceCreated.remove(this);
            myModel = new AppModel();
            myModel.getLocation().setLocationId(Location.ID_HOME);
            myModel.setWeatherAutoUpdate(true);
            myStage = YoStageController.create("YoStage home", myModel.getMomentModel(), myRenderer, null);
            myStage.getStageModel().appRole = ROLE_HOME;
            myRenderer.stage.addChild(myStage);
            myStage.setSize(myRenderer.getWidth(), myRenderer.getHeight());
            myRenderer.stage.onResize.add(onStageResize);
            myStage.getCoreTextures().requestLoadTask().start();
            LandscapeLoadTask task = Host.geti().createLandscapeLoadTask(myStage,
                    Host.geti().getLandscapeStringForLocationId(Location.ID_HOME));
            task.onFinishSignal.add(onLandscapeLoadFinish);
            task.start();
        }
    };

    private EventListener onStageResize = new EventListener() {
        public void onEvent(Event event) {
            myStage.setSize(myRenderer.getWidth(), myRenderer.getHeight());
        }
    };

    private EventListener onLandscapeLoadFinish = new EventListener() {
        public void onEvent(Event event) {
            LandscapeLoadTask task = (LandscapeLoadTask) ((TaskEvent) event).getTask();
            if (task.isSuccess() && myStage != null) {
                myStage.selectLandscape(task.landscape);
                myStage.setPlay(true);
            }
        }
    };

    public HomeScene(GLSurfaceView view) {
        this.view = view;
        myRenderer = new PixiRenderer(myGlController);
        myRenderer.onSurfaceCreated.add(onSurfaceCreated);
        view.setEGLContextClientVersion(2);
        view.setRenderer(myRenderer);
    }

    /** Runs the scene while it is seen, and pauses it while it is not. */
    public void setVisible(boolean visible) {
        if (visible) {
            view.onResume();
        } else {
            view.onPause();
        }
    }

    /** Stops the weather and lets the stage go, on the GL thread. */
    public void dispose() {
        view.queueEvent(new Runnable() {
            public void run() {
                if (myModel == null) return;
                myRenderer.stage.onResize.remove(onStageResize);
                myModel.dispose();
                myModel = null;
                myStage = null;
            }
        });
    }
}
