package yo.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static yo.app.activity.MainScreenTest.*;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipFile;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import rs.lib.D;
import rs.lib.RsSystemContext;
import rs.lib.controls.RsButton;
import rs.lib.display.DisplayTrace;
import rs.lib.font.TextField;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.time.Moment;
import yo.app.R;
import yo.app.activity.guide.TutorialInspectorTouchController;
import yo.app.view.ads.InterstitialController;
import yo.app.view.screen.AppScreen;
import yo.host.model.HostModel;
import yo.host.model.LicenseManager;
import yo.host.model.Version;
import yo.host.model.options.Options;
import yo.host.model.options.OptionsDebug;
import yo.host.model.options.OptionsGeneral;
import yo.host.ui.LandscapeOrganizerActivity;
import yo.host.ui.location.properties.LocationPropertiesActivity;
import yo.host.ui.options.AdvancedActivity;
import yo.host.ui.options.NotificationSettingsActivity;
import yo.host.ui.options.SettingsActivity;
import yo.lib.landscape.airport.AirportLandscape;
import yo.lib.landscape.airport.runaway.PlanesPart;
import yo.lib.model.location.Location;
import yo.lib.stage.landscape.Landscape;
import yo.lib.stage.landscape.LandscapeInfo;
import yo.lib.stage.landscape.picture.PictureLandscape;
import yo.lib.ui.inspector.InspectorFolder;
import yo.lib.ui.timeBar.TimeBar;
import yo.skyeraser.SkyEraserFlowTest;
import yo.skyeraser.activity.SkyEraserActivity;
import yo.skyeraser.core.DrawingView;
import yo.stubs.billing.StoreBilling;

/**
 * Jobs of the started main screen, each where a user starts it, with the helpers of
 * MainScreenTest: the info panel's tap, the guides of a new user with the inspector, the time
 * bar, the two-finger scroll, the airport with the debug panel's buttons, the menu's update
 * weather, rate, Debug and sky eraser, the settings' restore privileges and notification screen,
 * and the interstitial of the free edition.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class MainScreenJobsTest {
    private final MainScreenTest myScreen = new MainScreenTest();

    @After
    public void tearDown() {
        myScreen.tearDown();
        HostModel.EDITION = Version.EDITION;
        StoreBilling.setPurchased(LicenseManager.UNLIMITED, false);
        D.debug = false;
        PlanesPart.DEBUG_BAN_SPAWN = false;
    }

    /** A tap on the info panel opens the shown location's properties. */
    @Test
    public void infoPanelTapOpensProperties() throws Exception {
        // The info panel shows once the time tutorial is done.
        OptionsGeneral.setTutorialComplete(true);
        myScreen.start();
        selectLocation("2643743", Location.ID_HOME);
        AppScreen screen = myFragment.getApp().getView().screen;
        DisplayObjectContainer panel = (DisplayObjectContainer) screen.getTopHud().getChildByName("info-panel");
        waitFor(() -> onGl(() -> panel.isVisible() && panel.getChildByName("weather-state-panel") != null));
        tap(() -> panel.getChildByName("weather-state-panel"));
        ShadowActivity.IntentForResult started = nextStarted();
        assertEquals(MobileFragment.RC_LOCATION_PROPERTIES, started.requestCode);
        Activity properties = Robolectric.buildActivity(LocationPropertiesActivity.class, started.intent).setup().get();
        assertEquals("London", ((EditText) properties.findViewById(R.id.name)).getText().toString());
    }

    /** A new user is led to swipe the time, then to tap the temperature, which opens the inspector. */
    @Test
    public void newUserGuides() throws Exception {
        myScreen.start();
        selectLocation("2643743", Location.ID_HOME);
        AppScreen screen = myFragment.getApp().getView().screen;
        waitFor(() -> onGl(() -> DisplayTrace.format(screen)).contains("\"Swipe to change time\""));
        // A swipe moves the time off live and a double tap brings it back, where the next step shows.
        Moment moment = myFragment.getApp().getModel().getMomentModel().moment;
        touch(MotionEvent.ACTION_DOWN, 100, MotionEvent.ACTION_MOVE, 300, MotionEvent.ACTION_UP, 300);
        waitFor(() -> OptionsGeneral.isTutorialComplete() && !onGl(moment::isLive));
        touch(MotionEvent.ACTION_DOWN, 300, MotionEvent.ACTION_UP, 300, MotionEvent.ACTION_DOWN, 300, MotionEvent.ACTION_UP, 300);
        InspectorFolder inspector = screen.getInspectorFolderController().getView();
        waitFor(() -> onGl(() -> moment.isLive() && inspector.getAlpha() < 1));
        TutorialInspectorTouchController tutorial = myFragment.getApp().getController().requestTutorialInspectorController();
        AtomicInteger finishes = new AtomicInteger();
        tutorial.onFinish.add(e -> finishes.incrementAndGet());
        tap(() -> screen.getInspectorFolderController().getTemperatureIndicator());
        waitFor(() -> OptionsGeneral.isTutorialInspectorComplete() && onGl(() -> inspector.isOpen() && inspector.getAlpha() == 1
            && DisplayTrace.format(inspector).contains("Wind")));
        // The tutorial, disposed with the screen later, has finished once.
        onGl(() -> { tutorial.dispose(); return null; });
        assertEquals(1, finishes.get());
    }

    /** Once the tutorials are done, the landscape button is highlighted until the user taps it. */
    @Test
    public void landscapeButtonGuide() throws Exception {
        OptionsGeneral.setTutorialComplete(true);
        OptionsGeneral.setTutorialInspectorComplete(true);
        OptionsGeneral.markHudSwipedUp();
        OptionsGeneral.markHudSwipedDown();
        myScreen.start();
        selectLocation("2643743", Location.ID_HOME);
        RsButton button = myFragment.getApp().getView().screen.getHeaderController().getView().landscapeButton;
        waitFor(() -> onGl(() -> button.getDefaultSkin().getAlpha() > 0));
        tap(() -> button);
        assertEquals(LandscapeOrganizerActivity.class.getName(), nextStarted().intent.getComponent().getClassName());
        assertEquals(0, onGl(() -> button.getDefaultSkin().getAlpha()), 0);
    }

    /** The time bar shows the time and weather of the moment, also once the time is swiped. */
    @Test
    public void timeBarFollowsTheMoment() throws Exception {
        myScreen.start();
        selectLocation("2640729", Location.ID_HOME);
        TimeBar bar = myFragment.getApp().getView().screen.getTimeBarController().getView();
        Moment moment = myFragment.getApp().getModel().getMomentModel().moment;
        waitFor(() -> onGl(() -> bar.getWeatherLayer().children.size() == 1));
        touch(MotionEvent.ACTION_DOWN, 100, MotionEvent.ACTION_MOVE, 300, MotionEvent.ACTION_UP, 300);
        waitFor(() -> onGl(() -> !moment.isLive() && bar.timeTxt.getText().equals(RsSystemContext.geti().getTimeFormat().format(moment.requestLocalTime()))));
    }

    /** A drag with two fingers scrolls the landscape and leaves the time live. */
    @Test
    public void twoFingerDragScrollsLandscape() throws Exception {
        myScreen.start();
        Landscape landscape = onGl(() -> myFragment.getApp().getView().screen.yostage.getLandscape());
        float x0 = onGl(() -> landscape.projectShiftAtDistance(Float.NaN).x);
        fingers(MotionEvent.ACTION_DOWN, 1, 300);
        fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 300);
        fingers(MotionEvent.ACTION_MOVE, 2, 200);
        fingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 200);
        fingers(MotionEvent.ACTION_UP, 1, 200);
        waitFor(() -> onGl(() -> landscape.projectShiftAtDistance(Float.NaN).x < x0));
        assertTrue(myFragment.getApp().getModel().getMomentModel().moment.isLive());
    }

    /**
     * The airport chosen in the organizer names the location on its terminal; the debug panel's buttons start the time
     * tutorial, show all weather icons and send planes off the airport, the one taking off climbing away.
     */
    @Test
    public void airportDebugPanelButtons() throws Exception {
        // The time swipe tutorial of a new user would start by itself.
        OptionsGeneral.setTutorialComplete(true);
        PlanesPart.DEBUG_BAN_SPAWN = true;
        myScreen.start();
        // A location of its own: the infos, with their landscapes, outlive a test.
        selectLocation("2775220", Location.ID_HOME);
        chooseLandscape("airport");
        AppScreen screen = myFragment.getApp().getView().screen;
        waitFor(() -> onGl(() -> screen.yostage.getLandscape() instanceof AirportLandscape && !screen.yostage.getLandscape().isSeasonLoading())
            && !myFragment.getApp().getView().waitScreen.isVisible());
        // The picture of the season shown.
        DisplayObjectContainer picture = onGl(() -> (DisplayObjectContainer)
            ((DisplayObjectContainer) screen.yostage.getLandscape().getLand().getContentDob().getChildByName("landSeasonBook")).getChildAt(0));
        assertEquals("Innsbruck", onGl(() -> ((TextField) picture.getChildByName("label_mc")).getText()));
        OptionsDebug.setPanelVisible(true);
        Options.geti().apply();
        waitFor(() -> onGl(() -> screen.getTopHud().getChildByName("Debug Panel") != null
            && screen.getTopHud().getChildByName("Debug Panel").getY() > 0));
        DisplayObjectContainer panel = (DisplayObjectContainer) screen.getTopHud().getChildByName("Debug Panel");
        DisplayObjectContainer planes = onGl(() -> (DisplayObjectContainer) picture.getChildByName("planes"));
        for (int i : new int[] {0, 4, 5, 6, 7}) tap(() -> panel.getChildAt(i));
        // Each plane leaves its part once it is gone from the runway, so the three are counted at once.
        DisplayObject[] plane = new DisplayObject[1];
        waitFor(() -> onGl(() -> DisplayTrace.format(screen).contains("\"Swipe to change time\"")
            && screen.getTimeBarController().getView().getWeatherLayer().children.size() == 8
            && ((DisplayObjectContainer) planes.getChildByName("take_off")).children.size() == 2
            && ((DisplayObjectContainer) planes.getChildByName("taxi_mc")).children.size() == 1
            && (plane[0] = ((DisplayObjectContainer) planes.getChildByName("take_off")).getChildAt(0)) != null));
        float[] at = onGl(() -> new float[] {plane[0].getX(), plane[0].getY()});
        waitFor(() -> onGl(() -> Math.abs(plane[0].getX() - at[0]) > 1 && plane[0].getY() < at[1] - 1 && plane[0].getRotation() != 0));
    }

    /** The menu's Update Weather loads the shown location's weather again. */
    @Test
    public void menuUpdatesWeather() throws Exception {
        myScreen.start();
        selectLocation("2640729", Location.ID_HOME);
        Location location = myFragment.getApp().getModel().getLocation();
        waitFor(() -> onGl(() -> location.weather.current.metar.getJson() != null && location.weather.forecast.getJson() != null));
        JSONObject[] before = onGl(() -> new JSONObject[] {location.weather.current.metar.getJson(), location.weather.forecast.getJson()});
        ListView menu = openMenu();
        menu.performItemClick(null, titles(menu).indexOf("Update Weather"), 0);
        waitFor(() -> onGl(() -> location.weather.current.metar.getJson() != before[0] && location.weather.forecast.getJson() != before[1]));
    }

    /** After 30 launches the menu offers to rate the app, which opens the store's rate page. */
    @Test
    public void menuRateOpensStore() throws Exception {
        OptionsGeneral.setLaunchCount(29);
        myScreen.start();
        ListView menu = openMenu();
        int rate = 0;
        while (!titles(menu).get(rate).startsWith("Rate ")) rate++;
        menu.performItemClick(null, rate, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(HostModel.getProductRatePageUrl(), shadowOf(myController.get()).getNextStartedActivity().getDataString());
    }

    /** With the debug option the menu's Debug dialog dumps the stage's display tree to the log. */
    @Test
    public void menuDebugDumpsDisplayTree() throws Exception {
        OptionsDebug.setDebugMode(true);
        myScreen.start();
        ListView menu = openMenu();
        menu.performItemClick(null, titles(menu).indexOf("Debug"), 0);
        ListView list = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.debug_list);
        list.performItemClick(null, 0, 0);
        waitFor(() -> ShadowLog.getLogsForTag("rs").stream().anyMatch(l -> l.msg.startsWith("App stage") && l.msg.contains("AppScreen")));
    }

    /**
     * With the debug flag the menu opens the sky eraser: the sky of a photo erased, with an undo, and saved with a title
     * becomes a .yla with its name, horizon, photo and mask, and the landscape is shown for the location.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void menuSkyEraserLandscapeIsShown() throws Exception {
        D.debug = true;
        myScreen.start();
        // A location of its own: the infos, with their landscapes, outlive a test.
        selectLocation("6167865", Location.ID_HOME);
        ListView menu = openMenu();
        menu.performItemClick(null, titles(menu).indexOf("Sky Eraser"), 0);
        ShadowActivity.IntentForResult started = nextStarted();
        assertTrue(myFragment.getApp().isNativeUiOpen());
        ActivityController<SkyEraserActivity> controller = Robolectric.buildActivity(SkyEraserActivity.class, started.intent).setup();
        SkyEraserActivity eraser = controller.get();
        File photo = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(eraser).receiveResult(shadowOf(eraser).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        controller.pause().resume();
        for (int id : new int[] {yo.skyeraser.R.id.editor_view, yo.skyeraser.R.id.horizon_image_view, yo.skyeraser.R.id.drawing, yo.skyeraser.R.id.landscape_title}) {
            waitFor(() -> eraser.findViewById(id) != null);
            if (id == yo.skyeraser.R.id.drawing) {
                DrawingView drawing = eraser.findViewById(id);
                waitFor(drawing::hasPhoto);
                SkyEraserFlowTest.stroke(eraser, drawing, 2, 6, 62, 6);
                assertEquals(255, Color.alpha(drawing.getReleaseMask().getPixel(30, 6)));
                eraser.findViewById(yo.skyeraser.R.id.undoButton).performClick();
                assertEquals(0, Color.alpha(drawing.getReleaseMask().getPixel(30, 6)));
                SkyEraserFlowTest.stroke(eraser, drawing, 2, 6, 62, 6);
            }
            if (id == yo.skyeraser.R.id.landscape_title) ((EditText) eraser.findViewById(id)).setText("Snow field");
            eraser.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(yo.skyeraser.R.id.forward));
        }
        returnResult(started, eraser);
        assertFalse(myFragment.getApp().isNativeUiOpen());
        String path = shadowOf(eraser).getResultIntent().getData().getPath();
        try (ZipFile zip = new ZipFile(path)) {
            LandscapeInfo info = LandscapeInfo.loadJson(path, zip.getInputStream(zip.getEntry("landscape.ywlj")));
            assertEquals("Snow field", info.getName());
            assertEquals(24, info.getHorizonLevel());
            assertEquals(64, BitmapFactory.decodeStream(zip.getInputStream(zip.getEntry("photo.jpg"))).getWidth());
            Bitmap mask = BitmapFactory.decodeStream(zip.getInputStream(zip.getEntry("mask.png")));
            assertTrue(Color.alpha(mask.getPixel(30, 6)) > 0);
            assertEquals(0, Color.alpha(mask.getPixel(30, 40)));
        }
        waitFor(() -> onGl(() -> myFragment.getApp().getView().screen.yostage.getLandscape() instanceof PictureLandscape));
    }

    /**
     * The free edition offers to restore privileges in the advanced settings; none are found. The accounts permission is
     * asked for once, and a denial is not asked again.
     */
    @Test
    public void settingsRestorePrivileges() throws Exception {
        HostModel.EDITION = HostModel.Edition.FREE;
        myScreen.start();
        restorePrivileges();
        ShadowActivity.IntentForResult asked = nextStarted();
        shadowOf(myController.get()).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {Manifest.permission.GET_ACCOUNTS})
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {PackageManager.PERMISSION_DENIED}));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(myController.get()).getNextStartedActivityForResult());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        restorePrivileges();
        assertEquals("No purchase found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Settings > Advanced > Restore privileges, from the menu. */
    private static void restorePrivileges() throws Exception {
        ListView menu = openMenu();
        menu.performItemClick(null, titles(menu).indexOf("Settings"), 0);
        ShadowActivity.IntentForResult started = nextStarted();
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();
        click(settings, "advanced");
        Intent intent = shadowOf(settings).getNextStartedActivityForResult().intent;
        Activity advanced = Robolectric.buildActivity(AdvancedActivity.class, intent).setup().get();
        click(advanced, "restore_privileges");
        shadowOf(settings).receiveResult(intent, shadowOf(advanced).getResultCode(), null);
        returnResult(started, settings);
    }

    /** The notification settings that the menu's settings open turn the temperature notification off and on. */
    @Test
    public void notificationSettingsTurnNotificationOff() throws Exception {
        myScreen.start();
        ListView menu = openMenu();
        menu.performItemClick(null, titles(menu).indexOf("Settings"), 0);
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, nextStarted().intent).setup().get();
        click(settings, "notifications");
        Activity screen = Robolectric.buildActivity(NotificationSettingsActivity.class, shadowOf(settings).getNextStartedActivityForResult().intent).setup().get();
        ShadowNotificationManager nm = shadowOf((NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE));
        assertNotNull(nm.getNotification(30));
        click(screen, "show");
        assertNull(nm.getNotification(30));
        click(screen, "show");
        assertNotNull(nm.getNotification(30));
    }

    /** In the free edition a switch of location shows an interstitial ad, at most one in three minutes. */
    @Test
    public void freeEditionShowsInterstitial() throws Exception {
        HostModel.EDITION = HostModel.Edition.FREE;
        myScreen.start();
        waitFor(() -> myFragment.getApp().getController().getInterstitialController() != null);
        // The three minutes between ads, counted from the start, are taken as gone.
        Field last = InterstitialController.class.getDeclaredField("myLastShowMs");
        last.setAccessible(true);
        last.setLong(myFragment.getApp().getController().getInterstitialController(), 0);
        selectLocation("2640729", "2643743");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Ad", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Clicks the preference of the key in a settings screen, as a tap on its row does. */
    private static void click(Activity screen, String key) {
        PreferenceScreen root = ((PreferenceFragment) screen.getFragmentManager().findFragmentById(android.R.id.content)).getPreferenceScreen();
        for (int i = 0; i < root.getRootAdapter().getCount(); i++) {
            if (key.equals(((Preference) root.getRootAdapter().getItem(i)).getKey())) root.onItemClick(null, null, i, 0);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Sends a touch of the fingers, one under the other at the same x, to the GL view. */
    private static void fingers(int action, int count, float x) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x;
            coords[i].y = 600 + 100 * i;
        }
        myFragment.getApp().getView().glView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Sends one-finger touches, pairs of action and x, to the GL view at 600 px from its top, where no control is. */
    private static void touch(int... touches) {
        for (int i = 0; i < touches.length; i += 2) fingers(touches[i], 1, touches[i + 1]);
    }
}
