/*
 * Starts the time-swipe tutorial on the mobile fragment after a RESTART_DELAY timer fires, or at
 * once when instant is set before start. Pausing stops the timer. Resuming restarts it from a
 * reset state, but only while the tutorial has not launched yet. An options listener finishes the
 * guide as soon as the tutorial is marked complete. Start and finish each log an analytics event,
 * and finish also detaches the listener and stops the timer.
 */
package yo.app.activity.guide;

import android.os.Bundle;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.util.RsUtil;
import rs.lib.util.Timer;

import yo.host.Host;
import yo.host.model.options.Options;
import yo.host.model.options.OptionsGeneral;

public class TimeSwipeGuide extends Guide {
    private static final long RESTART_DELAY = 5000;
    private boolean myIsLaunched;
    private Exception myLastDisposeException;
    private EventListener onOptionsChange = new EventListener() {

        @Override
        public void onEvent(Event event) {
            if (OptionsGeneral.isTutorialComplete()) {
                finish();
            }
        }
    };

    public TimeSwipeGuide(GuideController c) {
        super(c);
        // The timer is created here, but it only runs once doStart() or doResume() starts it.
        myTimer = new Timer(RESTART_DELAY, 1);
        myTimer.onTick.add(onTick);
    }

    public boolean instant = false;
    private Timer myTimer;

    private final EventListener onTick = new EventListener() {

        @Override
        public void onEvent(Event event) {
            launch();
        }};

    @Override
    protected void doDispose() {
        // Records a stack trace on the first dispose, so a second dispose fails with the place
        // where the first one happened.
        if (myLastDisposeException != null) {
            throw new RuntimeException("second dispose\nlastDisposeException...\n" + RsUtil.formatStackTrace(myLastDisposeException));
        }
        myTimer.stop();
        myTimer.onTick.remove(onTick);
        myTimer = null;
        myLastDisposeException = new Exception();
    }

    @Override
    protected void doStart() {
        Host.geti().firebaseAnalytics.logEvent("tutorial_begin", new Bundle());
        Options.geti().onChange.add(onOptionsChange);
        if (instant) {
            launch();
        }
        else if (!getMobileFragment().isPaused()) {
            myTimer.start();
        }
    }

    @Override
    protected void doFinish() {
        Host.geti().firebaseAnalytics.logEvent("tutorial_complete", new Bundle());
        Options.geti().onChange.remove(onOptionsChange);
        myTimer.stop();
    }

    @Override
    protected void doPause() {
        myTimer.stop();
    }

    @Override
    protected void doResume() {
        if (!myIsLaunched) {
            // The timer is reset so that a resume waits the full delay again, instead of
            // continuing a delay that the pause interrupted.
            myTimer.reset();
            myTimer.start();
        }
    }
    
    private void launch() {
        // Once this flag is set, later resumes no longer restart the timer.
        myIsLaunched = true;
        getMobileFragment().startTimeSwipeTutorial();
    }
}
