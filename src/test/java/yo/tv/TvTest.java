/*
 * Drives the main activity under the television qualifier, with YoServer pointed at the URL from
 * StandInServer.start(). Setup finds the AppGLSurfaceView in the dock fragment and waits for the
 * App held by the stage's AppScreen. Reads of GL state go through onGl, which runs a callable on
 * the GL thread and blocks for its result. The main looper is paused, so posted work runs only
 * while waitFor idles it between polls.
 */
package yo.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import yo.app.App;
import yo.app.R;
import yo.app.activity.MainActivity;
import yo.app.view.AppGLSurfaceView;
import yo.app.view.screen.AppScreen;
import yo.host.Host;
import yo.host.ui.location.organizer.LocationSearchActivity;
import yo.lib.model.location.Location;
import yo.lib.model.server.YoServer;
import yo.stubs.server.StandInServer;

/** The main screen on a TV, without a granted location: its location by address, and the remote's keys. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
@LooperMode(LooperMode.Mode.PAUSED)
public class TvTest {
    private ActivityController<MainActivity> myController;
    private AppGLSurfaceView myGlView;
    private App myApp;

    @Before
    public void start() throws Exception {
        YoServer.geti().setServerUrl(StandInServer.start());
        myController = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        // The dock fragment's view is scanned for the GL view; if several children were
        // AppGLSurfaceView the last one wins, and with none myGlView stays null.
        ViewGroup layout = (ViewGroup) myController.get().getFragmentManager().findFragmentById(R.id.dock).getView();
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof AppGLSurfaceView) myGlView = (AppGLSurfaceView) layout.getChildAt(i);
        }
        // The app, as the screen on the GL view's stage holds it.
        waitFor(() -> (myApp = onGl(() -> myGlView.renderer.stage == null || myGlView.renderer.stage.getChildByName("AppScreen") == null ? null
            : ((AppScreen) myGlView.renderer.stage.getChildByName("AppScreen")).getApp())) != null
            && !myApp.getView().waitScreen.isVisible());
    }

    @After
    public void tearDown() {
        // Takes the activity down in lifecycle order: pause, stop, then destroy.
        myController.pause().stop().destroy();
    }

    /** The TV, in its full-screen theme, finds its home by its address and shows that place with its weather. */
    @Test
    public void locationByAddress() throws Exception {
        // The full-screen theme shows as FLAG_FULLSCREEN among the window's flags.
        assertTrue((myController.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        Location location = myApp.getModel().getLocation();
        // Both the home id and a current weather time must be there before the resolved id is
        // compared with the home id.
        waitFor(() -> Host.geti().getModel().getLocationManager().getHomeId() != null && location.weather.current.time != null);
        assertEquals(Host.geti().getModel().getLocationManager().getHomeId(), location.getResolvedId());
    }

    /**
     * The D-pad moves the focus down to the temperature, whose press opens the details, then up to
     * the location, the header's only control, whose press opens the search; the place found there
     * becomes the TV's home.
     */
    @Test
    public void remoteKeysFocusAndPress() throws Exception {
        AppScreen screen = myApp.getView().screen;
        // Two DOWN presses move the focus to the temperature; CENTER then presses it, and the
        // folder's open state is read on the GL thread.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> onGl(() -> screen.getInspectorFolderController().getView().isOpen()));
        key(KeyEvent.KEYCODE_DPAD_UP);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_ENTER);
        // peekNextStartedActivity leaves the started intent queued, so
        // getNextStartedActivityForResult can then take it with its request.
        waitFor(() -> shadowOf(myController.get()).peekNextStartedActivity() != null);
        ShadowActivity.IntentForResult started = shadowOf(myController.get()).getNextStartedActivityForResult();
        // The search activity is built from the very intent the main activity started, and its
        // result is later fed back against that same intent.
        Activity search = Robolectric.buildActivity(LocationSearchActivity.class, started.intent).setup().get();
        ((EditText) search.findViewById(R.id.search_text)).setText("lon");
        ListView list = search.findViewById(R.id.list);
        // Waits until the typed text has produced results and the first one reads London before
        // clicking it.
        waitFor(() -> list.getCount() > 0 && String.valueOf(list.getItemAtPosition(0)).startsWith("London"));
        list.performItemClick(null, 0, 0);
        waitFor(search::isFinishing);
        shadowOf(myController.get()).receiveResult(started.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        waitFor(() -> "2643743".equals(myApp.getModel().getLocation().getResolvedId()));
    }

    private void key(int code) {
        myController.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        myController.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    private <T> T onGl(Callable<T> callable) throws Exception {
        FutureTask<T> task = new FutureTask<>(callable);
        myGlView.getThreadController().queueEvent(task);
        // Blocks for at most 10 seconds; if the GL thread doesn't run the task in time this ends
        // in a TimeoutException, and an exception from the callable comes out wrapped in an
        // ExecutionException.
        return task.get(10, TimeUnit.SECONDS);
    }

    private void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 300 rounds, each a 50 ms sleep plus 50 ms of main looper time; assertTrue then
        // checks the condition once more.
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.call());
    }
}
