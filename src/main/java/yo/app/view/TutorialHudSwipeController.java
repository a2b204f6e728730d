package yo.app.view;

import rs.lib.controls.RsButton;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.locale.RsLocale;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.Stage;
import rs.lib.util.Timer;

import yo.app.App;
import yo.app.activity.guide.Finger;
import yo.app.view.screen.AppScreen;
import yo.host.model.options.OptionsGeneral;

/**
 * The HUD swipe tutorial: brings the collapsed top HUD back into view, and a finger slides up and
 * down under it with a hint until the user has swiped the HUD both up and down, then dispatches
 * onFinish. Use it on the GL thread.
 */
public class TutorialHudSwipeController {
    public Signal onFinish = new Signal();
    private App myApp;
    private DisplayObject myFinger;
    private RsButton myLabel;
    private Timer myTimer;

    private EventListener onHudVisibleChange = new EventListener() {
        @Override
        public void onEvent(Event event) {
            if (OptionsGeneral.wasHudSwipedUp() && OptionsGeneral.wasHudSwipedDown()) finish();
        }
    };

    private EventListener onTick = new EventListener() {
        @Override
        public void onEvent(Event event) {
            layout();
        }
    };

    public TutorialHudSwipeController(App app) {
        myApp = app;
    }

    public void start() {
        if (myTimer != null) return;
        AppScreen screen = myApp.getView().screen;
        screen.getTopHud().revealSwipe();
        myFinger = Finger.addTo(myApp);
        myLabel = Finger.addHint(screen, RsLocale.get("Swipe up to hide the panel, down to show it"));
        screen.getTopHud().onVisibleChange.add(onHudVisibleChange);
        myTimer = new Timer(16);
        myTimer.onTick.add(onTick);
        myTimer.start();
        layout();
    }

    /** Places the finger, which slides between the HUD's middle and its height below it once in 2 s. */
    private void layout() {
        Stage stage = myApp.getView().getStage();
        float w = stage.getWidth();
        float h = myApp.getView().screen.getTopHud().getHeight();
        float k = Math.abs((System.currentTimeMillis() % 2000) / 1000f - 1);
        myFinger.setX(w / 2);
        myFinger.setY(h / 2 + k * h);
        myLabel.setX((w - myLabel.getWidth()) / 2);
        myLabel.setY(stage.getHeight() / 2);
    }

    public void cancel() {
        finish();
    }

    private void finish() {
        if (myTimer == null) return;
        myTimer.stop();
        myTimer.onTick.remove(onTick);
        myTimer = null;
        myApp.getView().screen.getTopHud().onVisibleChange.remove(onHudVisibleChange);
        Finger.remove(myFinger);
        myFinger = null;
        Finger.remove(myLabel);
        myLabel = null;
        onFinish.dispatch(null);
    }
}
