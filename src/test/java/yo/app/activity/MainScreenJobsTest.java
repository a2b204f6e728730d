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
import android.app.ListActivity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import java.util.Date;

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
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Sprite;
import rs.lib.time.Moment;
import yo.app.R;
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
import yo.lib.landscape.NativeLandscapes;
import yo.lib.landscape.airport.AirportLandscape;
import yo.lib.landscape.airport.runaway.PlanesPart;
import yo.lib.model.location.Location;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.stage.landscape.Landscape;
import yo.lib.stage.landscape.picture.PictureLandscape;
import yo.lib.ui.inspector.InspectorFolder;
import yo.lib.ui.timeBar.TimeBar;
import yo.skyeraser.activity.SkyEraserActivity;
import yo.stubs.billing.StoreBilling;

/**
 * Jobs of the started main screen, each where a user starts it, with the helpers of
 * MainScreenTest: the info panel's tap, the guides of a new user with the inspector, the time
 * bar, the two-finger scroll, the debug panel's buttons, the menu's update weather, rate, Debug
 * and sky eraser, the settings' restore privileges and notification screen, the oriental and
 * valley landscapes, and the forecast limit and interstitial of the free edition.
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
        touch(MotionEvent.ACTION_DOWN, 100, MotionEvent.ACTION_MOVE, 300, MotionEvent.ACTION_UP, 300);
        waitFor(OptionsGeneral::isTutorialComplete);
        touch(MotionEvent.ACTION_DOWN, 300, MotionEvent.ACTION_UP, 300, MotionEvent.ACTION_DOWN, 300, MotionEvent.ACTION_UP, 300);
        InspectorFolder inspector = screen.getInspectorFolderController().getView();
        waitFor(() -> onGl(() -> inspector.getAlpha() < 1));
        tap(() -> screen.getInspectorFolderController().getTemperatureIndicator());
        waitFor(() -> OptionsGeneral.isTutorialInspectorComplete() && onGl(() -> inspector.isOpen() && inspector.getAlpha() == 1
            && DisplayTrace.format(inspector).contains("Wind")));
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

    /** The debug panel's buttons start the time tutorial, show all weather icons and send planes off the airport. */
    @Test
    public void debugPanelButtons() throws Exception {
        // The time swipe tutorial of a new user would start by itself.
        OptionsGeneral.setTutorialComplete(true);
        PlanesPart.DEBUG_BAN_SPAWN = true;
        myScreen.start();
        // A location of its own: the infos, with their landscapes, outlive a test.
        selectLocation("2147714", Location.ID_HOME);
        myFragment.onActivityResult(MobileFragment.RC_LANDSCAPE_ORGANIZER, Activity.RESULT_OK, new Intent().putExtra("selectedId", NativeLandscapes.IDS[3]));
        AppScreen screen = myFragment.getApp().getView().screen;
        waitFor(() -> onGl(() -> screen.yostage.getLandscape() instanceof AirportLandscape) && !myFragment.getApp().getView().waitScreen.isVisible());
        OptionsDebug.setPanelVisible(true);
        Options.geti().apply();
        waitFor(() -> onGl(() -> screen.getTopHud().getChildByName("Debug Panel") != null
            && screen.getTopHud().getChildByName("Debug Panel").getY() > 0));
        DisplayObjectContainer panel = (DisplayObjectContainer) screen.getTopHud().getChildByName("Debug Panel");
        DisplayObjectContainer planes = onGl(() -> (DisplayObjectContainer) ((DisplayObjectContainer) ((DisplayObjectContainer) screen.yostage
            .getLandscape().getLand().getContentDob().getChildByName("landSeasonBook")).getChildAt(0)).getChildByName("planes"));
        for (int i : new int[] {0, 4, 5, 6, 7}) tap(() -> panel.getChildAt(i));
        // Each plane leaves its part once it is gone from the runway, so the three are counted at once.
        waitFor(() -> onGl(() -> DisplayTrace.format(screen).contains("\"Swipe to change time\"")
            && screen.getTimeBarController().getView().getWeatherLayer().children.size() == 8
            && ((DisplayObjectContainer) planes.getChildByName("take_off")).children.size() == 2
            && ((DisplayObjectContainer) planes.getChildByName("taxi_mc")).children.size() == 1));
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

    /** With the debug flag the menu opens the sky eraser; the landscape saved there is shown for the location. */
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
            if (id == yo.skyeraser.R.id.landscape_title) ((EditText) eraser.findViewById(id)).setText("Snow field");
            eraser.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(yo.skyeraser.R.id.forward));
        }
        returnResult(started, eraser);
        waitFor(() -> onGl(() -> myFragment.getApp().getView().screen.yostage.getLandscape() instanceof PictureLandscape));
    }

    /** The free edition offers to restore privileges in the advanced settings; none are found. */
    @Test
    public void settingsRestorePrivileges() throws Exception {
        HostModel.EDITION = HostModel.Edition.FREE;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        myScreen.start();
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
        assertEquals("No purchase found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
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

    /** The oriental and valley landscapes chosen in the organizer that the header opens show each its own art. */
    @Test
    public void orientalAndValleyShowOwnArt() throws Exception {
        myScreen.start();
        // A location of its own: the infos, with their landscapes, outlive a test.
        selectLocation("1816670", Location.ID_HOME);
        AppScreen screen = myFragment.getApp().getView().screen;
        for (String name : new String[] {"oriental", "valley"}) {
            tap(() -> screen.getHeaderController().getView().landscapeButton);
            ShadowActivity.IntentForResult started = nextStarted();
            ListActivity organizer = Robolectric.buildActivity(LandscapeOrganizerActivity.class, started.intent).setup().get();
            int i = 0;
            while (!name.equals(organizer.getListView().getItemAtPosition(i))) i++;
            shadowOf(organizer.getListView()).performItemClick(i);
            returnResult(started, organizer);
            waitFor(() -> onGl(() -> {
                Sprite picture = (Sprite) ((DisplayObjectContainer) screen.yostage.getLandscape().getLand().getContentDob().getChildByName("landSeasonBook")).getChildByName("picture");
                return picture != null && picture.getTexture().getBaseTexture().getPath().startsWith("landscape/" + name + "/")
                    && !myFragment.getApp().getView().waitScreen.isVisible();
            }));
        }
    }

    /** The free edition shows no weather past its forecast days until unlimited is bought. */
    @Test
    public void freeForecastIsLimited() throws Exception {
        HostModel.EDITION = HostModel.Edition.FREE;
        myScreen.start();
        selectLocation("2640729", Location.ID_HOME);
        MomentModel mm = myFragment.getApp().getModel().getMomentModel();
        waitFor(() -> onGl(() -> mm.location.weather.forecast.getJson() != null));
        assertFalse(onGl(() -> { mm.moment.setGmt(new Date(System.currentTimeMillis() + 4 * 86400000L)); mm.moment.apply(); mm.apply(); return mm.weather.have; }));
        StoreBilling.setPurchased(LicenseManager.UNLIMITED, true);
        waitFor(() -> onGl(() -> mm.weather.have));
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
