package yo.app.view;

import rs.lib.pixi.PixiRenderer;
import yo.app.App;
import yo.app.activity.guide.TutorialInspectorTouchController;
import yo.app.activity.guide.TutorialTimeSwipeController;
import yo.app.view.ads.BannerController;
import yo.app.view.ads.InterstitialController;
import yo.host.view.WaitScreenController;

/**
 * The controllers of the main screen: the wait screen's, the ads', the debug panel's and the
 * tutorials', and the sleep of the GL thread while the app is hidden or a native screen
 * covers it.
 */
public class AppController {
    /** The frame rate while asleep: frames go on so the GL thread still runs its events. */
    private static final int SLEEP_FPS = 2;

    /** Run on a single tap on the stage. */
    public Runnable onSingleStageTap = new Runnable() {
        public void run() {
        }
    };
    private App myApp;
    private WaitScreenController myWaitScreenController;
    private BannerController myBannerController;
    private InterstitialController myInterstitialController;
    private DebugPanelController myDebugPanelController;
    private TutorialTimeSwipeController myTutorialTimeSwipeController;
    private TutorialInspectorTouchController myTutorialInspectorController;
    private TutorialHudSwipeController myTutorialHudSwipeController;
    private int mySleepCount;
    private int myAwakeFps;

    public AppController(App app) {
        myApp = app;
    }

    /** Runs on the GL thread when the preload ends and the screen exists. */
    public void afterPreload() {
        myDebugPanelController = new DebugPanelController(myApp);
        myDebugPanelController.afterPreload();
    }

    public TutorialTimeSwipeController requestTutorialTimeSwipeController() {
        if (myTutorialTimeSwipeController == null) myTutorialTimeSwipeController = new TutorialTimeSwipeController(myApp);
        return myTutorialTimeSwipeController;
    }

    public TutorialInspectorTouchController requestTutorialInspectorController() {
        if (myTutorialInspectorController == null) myTutorialInspectorController = new TutorialInspectorTouchController(myApp);
        return myTutorialInspectorController;
    }

    public TutorialHudSwipeController requestTutorialHudSwipeController() {
        if (myTutorialHudSwipeController == null) myTutorialHudSwipeController = new TutorialHudSwipeController(myApp);
        return myTutorialHudSwipeController;
    }

    public void startBannerController() {
        myBannerController = new BannerController(myApp);
        myBannerController.start();
    }

    public BannerController getBannerController() {
        return myBannerController;
    }

    public void startInterstitialController() {
        myInterstitialController = new InterstitialController(myApp);
        myInterstitialController.start();
    }

    public InterstitialController getInterstitialController() {
        return myInterstitialController;
    }

    public void setWaitScreenController(WaitScreenController controller) {
        myWaitScreenController = controller;
    }

    public WaitScreenController getWaitScreenController() {
        return myWaitScreenController;
    }

    /** On the GL thread: slows the frames down to SLEEP_FPS until each request is released. */
    public void requestSleep() {
        mySleepCount++;
        if (mySleepCount != 1) return;
        PixiRenderer renderer = myApp.getView().getRenderer();
        myAwakeFps = renderer.getFps();
        renderer.setFps(SLEEP_FPS);
    }

    public void releaseSleep() {
        if (mySleepCount == 0) return;
        mySleepCount--;
        if (mySleepCount == 0) myApp.getView().getRenderer().setFps(myAwakeFps);
    }

    public void dispose() {
        if (myDebugPanelController != null) myDebugPanelController.dispose();
        if (myTutorialTimeSwipeController != null) myTutorialTimeSwipeController.cancel();
        if (myTutorialInspectorController != null) myTutorialInspectorController.dispose();
        if (myTutorialHudSwipeController != null) myTutorialHudSwipeController.cancel();
        if (myWaitScreenController != null) myWaitScreenController.dispose();
        if (myBannerController != null) myBannerController.dispose();
        if (myInterstitialController != null) myInterstitialController.dispose();
        myApp = null;
    }
}
