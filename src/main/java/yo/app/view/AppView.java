package yo.app.view;

import rs.lib.event.DeltaEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.PixiRenderer;
import rs.lib.pixi.Stage;
import yo.app.App;
import yo.app.view.screen.AppScreen;
import yo.lib.stage.YoStage;
import yo.lib.stage.landscape.Landscape;
import yo.lib.ui.screen.wait.WaitScreen;

/**
 * The view of the main screen: the GL view, and on its stage the app screen (the landscape
 * stage with the HUD) under the wait screen.
 */
public class AppView {
    public AppGLSurfaceView glView;
    public WaitScreen waitScreen;
    public AppScreen screen;
    private App myApp;
    private YoStage myYoStage;

    /** Main thread: the device's tilt moves the landscape's parallax on the GL thread. */
    private EventListener onTilt = new EventListener() {
        public void onEvent(Event event) {
            final float[] rotation = (float[]) ((DeltaEvent) event).delta;
            myApp.glThreadController.queueEvent(new Runnable() {
                public void run() {
                    Landscape landscape = myYoStage == null ? null : myYoStage.getLandscape();
                    if (landscape != null && myYoStage.isParallaxEnabled()) {
                        landscape.setParallaxRotation(rotation[0], rotation[1]);
                    }
                }
            });
        }
    };

    public AppView(App app) {
        myApp = app;
    }

    /** Null before the GL surface exists. */
    public Stage getStage() {
        return glView == null ? null : glView.renderer.stage;
    }

    public PixiRenderer getRenderer() {
        return glView.renderer;
    }

    /**
     * Runs on the GL thread when the preload ends: shows the launch landscape on the stage and
     * puts the screen under the wait screen.
     */
    public void afterPreload(YoStage yostage) {
        Landscape landscape = myApp.landscapeLoadTask.landscape;
        if (landscape != null) yostage.selectLandscape(landscape);
        myApp.landscapeLoadTask = null;
        screen = new AppScreen(myApp, yostage);
        getStage().addChildAt(screen, 0);
        myYoStage = yostage;
        myApp.getAccelerometerController().onTilt.add(onTilt);
    }

    public void dispose() {
        if (myYoStage != null && myApp.getAccelerometerController() != null) {
            myApp.getAccelerometerController().onTilt.remove(onTilt);
        }
        myYoStage = null;
        if (screen != null) {
            screen.dispose();
            screen = null;
        }
        myApp = null;
    }
}
