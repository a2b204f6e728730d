package yo.app.activity.guide;

import rs.lib.controls.RsButton;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.locale.RsLocale;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.Stage;
import rs.lib.time.Moment;
import rs.lib.util.Timer;

import yo.app.App;

/**
 * The time swipe tutorial, on the GL thread: a finger slides to and fro over the screen with a
 * hint until the user moves the time off live. In screen-shot mode the finger stands still and
 * only cancel() ends it.
 */
public class TutorialTimeSwipeController {
    public Signal onFinish = new Signal();
    public boolean isScreenShot = false;
    private App myApp;
    private DisplayObject myFinger;
    private RsButton myLabel;
    private Timer myTimer;
    private boolean myIsComplete;

    private EventListener onMomentChange = new EventListener() {
        @Override
        public void onEvent(Event event) {
            if (isScreenShot || getMoment().isLive()) return;
            myIsComplete = true;
            finish();
        }
    };

    private EventListener onTick = new EventListener() {
        @Override
        public void onEvent(Event event) {
            layout();
        }
    };

    public TutorialTimeSwipeController(App app) {
        myApp = app;
    }

    public void start() {
        if (myTimer != null) return;
        myIsComplete = false;
        myFinger = Finger.addTo(myApp);
        myLabel = Finger.addHint(myApp.getView().screen, RsLocale.get("Swipe to change time"));
        getMoment().onChange.add(onMomentChange);
        myTimer = new Timer(16);
        myTimer.onTick.add(onTick);
        myTimer.start();
        layout();
    }

    /** Places the finger, which swings across the middle third of the stage once in 2 s. */
    private void layout() {
        Stage stage = myApp.getView().getStage();
        float w = stage.getWidth();
        float h = stage.getHeight();
        float phase = isScreenShot ? 0.5f : (System.currentTimeMillis() % 2000) / 2000f;
        float k = Math.abs(phase * 2 - 1);
        myFinger.setX(w / 3 + k * w / 3);
        myFinger.setY(h / 2);
        myLabel.setX((w - myLabel.getWidth()) / 2);
        myLabel.setY(h / 2 - myLabel.getHeight() - 8);
    }

    public void cancel() {
        finish();
    }

    /** Whether the user did the swipe. */
    public boolean isComplete() {
        return myIsComplete;
    }

    private void finish() {
        if (myTimer == null) return;
        myTimer.stop();
        myTimer.onTick.remove(onTick);
        myTimer = null;
        getMoment().onChange.remove(onMomentChange);
        Finger.remove(myFinger);
        myFinger = null;
        Finger.remove(myLabel);
        myLabel = null;
        onFinish.dispatch(null);
    }

    private Moment getMoment() {
        return myApp.getModel().getMomentModel().moment;
    }
}
