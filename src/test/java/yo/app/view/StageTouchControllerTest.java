package yo.app.view;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import rs.lib.time.Moment;
import yo.app.App;
import yo.app.R;
import yo.app.activity.MainActivity;
import yo.app.activity.MobileFragment;
import yo.host.model.options.OptionsGeneral;
import yo.lib.model.server.YoServer;
import yo.stubs.server.StandInServer;

/**
 * On the started main screen of a new user, during the time-swipe tutorial, a horizontal swipe
 * moves the moment off live and completes the tutorial; a double tap brings it back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class StageTouchControllerTest {
    private App myApp;
    private ActivityController<MainActivity> myController;

    @After
    public void tearDown() {
        myController.pause().stop().destroy();
    }

    @Test
    public void swipeLeavesLiveAndDoubleTapReturns() throws Exception {
        YoServer.geti().setServerUrl(StandInServer.start());
        myController = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        MainActivity activity = myController.get();
        final MobileFragment fragment = (MobileFragment) activity.getFragmentManager().findFragmentById(R.id.dock);
        waitFor(() -> fragment.getApp() != null && fragment.getApp().getView().screen != null
            && !fragment.getApp().getView().waitScreen.isVisible());
        myApp = fragment.getApp();
        final Moment moment = myApp.getModel().getMomentModel().moment;
        waitFor(() -> myApp.tutorialAtlasTask != null && myApp.tutorialAtlasTask.isFinished());
        fragment.startTimeSwipeTutorial();
        touch(MotionEvent.ACTION_DOWN, 100, MotionEvent.ACTION_MOVE, 150, MotionEvent.ACTION_MOVE, 250, MotionEvent.ACTION_UP, 250);
        waitFor(() -> !moment.isLive() && OptionsGeneral.isTutorialComplete());
        touch(MotionEvent.ACTION_DOWN, 100, MotionEvent.ACTION_UP, 100, MotionEvent.ACTION_DOWN, 100, MotionEvent.ACTION_UP, 100);
        waitFor(() -> moment.isLive());
    }

    /** Sends the touches, pairs of action and x at the middle height, to the GL view. */
    private void touch(final int... touches) {
        AppGLSurfaceView view = myApp.getView().glView;
        for (int i = 0; i < touches.length; i += 2) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, touches[i], touches[i + 1], view.getHeight() / 2, 0));
        }
    }

    private void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.call());
    }
}
