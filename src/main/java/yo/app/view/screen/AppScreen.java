package yo.app.view.screen;

import rs.lib.controls.HudReadConflict;
import rs.lib.controls.RsControl;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.pixi.RsMotionEvent;
import rs.lib.pixi.Stage;

import yo.app.App;
import yo.app.view.StageTouchController;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.stage.YoStage;
import yo.lib.ui.inspector.InspectorFolderController;
import yo.lib.ui.timeBar.TimeBarController;

/**
 * The box over the whole stage. The YoStage fills it, the top HUD (header, inspector and info
 * panel) sits at the top and the time bar at the bottom. It owns the HUD controllers and the
 * stage touch controller.
 */
public class AppScreen extends RsControl {
    private static final float BRIGHT_SKY_LUMINANCE = 0.7f;
    public YoStage yostage;
    public Stage stage;
    private App myApp;
    private TopHud myTopHud;
    private HeaderController myHeaderController;
    private InspectorFolderController myInspectorFolderController;
    private InfoPanelController myInfoPanelController;
    private TimeBarController myTimeBarController;
    private AlarmPromptController myAlarmPromptController;
    private StageTouchController myStageTouchController;
    private HudReadConflict myHudReadConflict = new HudReadConflict();
    private Signal myOnAfterLayout = new Signal();
    private float mySwipeDy;

    /** Texts over a sky in daylight are hard to read, so the HUD gives them a shadow then. */
    private EventListener onStageModelChange = new EventListener() {
        @Override
        public void onEvent(Event event) {
            float luminance = yostage.getStageModel().light.findAmbientLightLuminance();
            myHudReadConflict.setConflict(luminance >= BRIGHT_SKY_LUMINANCE);
        }
    };

    private EventListener onStageResize = new EventListener() {
        @Override
        public void onEvent(Event event) {
            invalidate();
            myHeaderController.getView().invalidate();
        }
    };

    /** How far the vertical swipe has gone from where it began; negative is up. */
    private EventListener onVerticalSwipeProgress = new EventListener() {
        @Override
        public void onEvent(Event event) {
            mySwipeDy = ((RsMotionEvent) event).getY() - myStageTouchController.getDragTouchPoint().y;
        }
    };

    private EventListener onVerticalSwipeEnd = new EventListener() {
        @Override
        public void onEvent(Event event) {
            myTopHud.swipe(mySwipeDy < 0);
        }
    };

    public AppScreen(App app, YoStage yostage) {
        myApp = app;
        this.yostage = yostage;
        stage = app.getView().getStage();
        name = "AppScreen";
        addChild(yostage);
        myTopHud = new TopHud();
        addChild(myTopHud);
        myHeaderController = new HeaderController(this);
        myTopHud.addChild(myHeaderController.getView());
        MomentModel momentModel = app.getModel().getMomentModel();
        myInspectorFolderController = new InspectorFolderController(momentModel);
        myTopHud.addChild(myInspectorFolderController.getView());
        myInfoPanelController = new InfoPanelController(this);
        myTopHud.addChild(myInfoPanelController.view);
        myTimeBarController = new TimeBarController(momentModel);
        addChild(myTimeBarController.getView());
        myAlarmPromptController = new AlarmPromptController(this);
        // Touches that hit no control reach the stage, where the touch controller reads them.
        stage.setInteractive(true);
        myStageTouchController = new StageTouchController(app, stage);
        myStageTouchController.start();
        myStageTouchController.onVerticalSwipeProgress.add(onVerticalSwipeProgress);
        myStageTouchController.onVerticalSwipeEnd.add(onVerticalSwipeEnd);
        stage.onResize.add(onStageResize);
        yostage.getStageModel().onChange.add(onStageModelChange);
        onStageModelChange.onEvent(null);
    }

    @Override
    protected void doBeforeChildrenDispose() {
        stage.onResize.remove(onStageResize);
        yostage.getStageModel().onChange.remove(onStageModelChange);
        myStageTouchController.onVerticalSwipeProgress.remove(onVerticalSwipeProgress);
        myStageTouchController.onVerticalSwipeEnd.remove(onVerticalSwipeEnd);
        myStageTouchController.dispose();
        myInfoPanelController.dispose();
        myHeaderController.dispose();
        myInspectorFolderController.dispose();
        myTimeBarController.dispose();
    }

    @Override
    protected void doLayout() {
        float w = stage.getWidth();
        float h = stage.getHeight();
        yostage.setHudDisclosureY((int) (myTopHud.getY() + myTopHud.getHeight()));
        yostage.setSize(w, h);
        RsControl bar = myTimeBarController.getView();
        bar.setY(h - bar.getHeight());
        setSize(w, h);
        myOnAfterLayout.dispatch(null);
    }

    public App getApp() {
        return myApp;
    }

    public TopHud getTopHud() {
        return myTopHud;
    }

    /** The top HUD, whose height the tutorials lay out under. */
    public TopHud getHud() {
        return myTopHud;
    }

    public HeaderController getHeaderController() {
        return myHeaderController;
    }

    public InspectorFolderController getInspectorFolderController() {
        return myInspectorFolderController;
    }

    public TimeBarController getTimeBarController() {
        return myTimeBarController;
    }

    public AlarmPromptController getAlarmPromptController() {
        return myAlarmPromptController;
    }

    /** What the HUD texts follow to cast a shadow: on over a bright sky. */
    public HudReadConflict getHudReadConflict() {
        return myHudReadConflict;
    }

    /** Dispatched after each layout of the screen. */
    public Signal getOnAfterLayout() {
        return myOnAfterLayout;
    }
}
