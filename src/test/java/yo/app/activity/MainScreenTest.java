package yo.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ListActivity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TimePicker;

import com.android.deskclock.alarms.AlarmStateManager;
import com.android.deskclock.provider.AlarmInstance;
import com.android.deskclock.provider.AlarmsContract;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import rs.lib.controls.RsControl;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Sprite;
import rs.lib.time.Moment;
import yo.app.R;
import yo.app.view.screen.AppScreen;
import yo.app.view.screen.LocationButton;
import yo.host.Host;
import yo.host.model.HostModel;
import yo.host.model.Version;
import yo.host.model.options.Options;
import yo.host.model.options.OptionsDebug;
import yo.host.ui.LandscapeOrganizerActivity;
import yo.host.model.options.OptionsGeneral;
import yo.host.ui.location.organizer.LocationOrganizerActivity;
import yo.host.ui.location.organizer.LocationSearchActivity;
import yo.host.ui.location.properties.LocationPropertiesActivity;
import yo.host.ui.alarm.AlarmListActivity;
import yo.host.ui.options.AdvancedActivity;
import yo.host.ui.options.SettingsActivity;
import yo.lib.YoLibrary;
import yo.lib.stage.landscape.picture.PictureLandscape;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.ServerLocationInfoLoadTask;
import yo.lib.model.location.ServerLocationInfoRequest;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.server.YoServer;
import yo.lib.radar.RadarActivity;
import yo.lib.stage.landscape.Landscape;
import yo.lib.stage.landscape.LandscapeInfo;
import yo.stubs.server.StandInServer;

/**
 * The main screen once started: reports with no location, the live-wallpaper picker and the daydream settings opened, the
 * debug panel's precipitation in the sky, the FPS overlay, the HUD's shadow over a bright sky, a code redeemed from the
 * settings, a location searched at first launch, a removed location, the current location following the device, radar and
 * share, landscapes chosen in the landscape organizer and a broken one, a location chosen in the location organizer, the
 * home after two minutes away, the menu button on a narrow screen, a new intent with a location, and alarms made, rung,
 * snoozed, edited, deleted and missed at a restart, and the HUD swipe tutorial.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class MainScreenTest {
    static ActivityController<MainActivity> myController;
    static MobileFragment myFragment;

    @Before
    public void start() throws Exception {
        YoServer.geti().setServerUrl(StandInServer.start());
        myController = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        myFragment = (MobileFragment) myController.get().getFragmentManager().findFragmentById(R.id.dock);
        waitFor(() -> myFragment.getApp() != null && myFragment.getApp().getView().screen != null
            && (Boolean) field("myIsStartedInMainThread") && !myFragment.getApp().getView().waitScreen.isVisible());
    }

    @After
    public void tearDown() {
        myController.pause().stop().destroy();
        HostModel.EDITION = Version.EDITION;
    }

    /** With no location known yet, the menu's "Report issue" and the advanced settings' "Send report" send their mails. */
    @Test
    public void reportsWithoutLocation() throws Exception {
        ListView menu = openMenu();
        menu.performItemClick(null, titles(menu).indexOf("Report issue"), 0);
        Intent mail = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("YoWindow Report"));
        menu = openMenu();
        menu.performItemClick(null, titles(menu).indexOf("Settings"), 0);
        ShadowActivity.IntentForResult started = nextStarted();
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();
        clickPreference(settings, "advanced");
        ShadowActivity.IntentForResult toAdvanced = shadowOf(settings).getNextStartedActivityForResult();
        Activity advanced = Robolectric.buildActivity(AdvancedActivity.class, toAdvanced.intent).setup().get();
        clickPreference(advanced, "send_report");
        shadowOf(settings).receiveResult(toAdvanced.intent, shadowOf(advanced).getResultCode(), shadowOf(advanced).getResultIntent());
        returnResult(started, settings);
        mail = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Android detailed report"));
    }

    /** Where the system offers a live-wallpaper picker, the menu's "Set As Wallpaper" opens it with the app's wallpaper. */
    @Test
    public void menuSetAsWallpaperOpensPicker() throws Exception {
        offer(new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER"));
        ListView menu = openMenu();
        menu.performItemClick(null, titles(menu).indexOf("Set As Wallpaper"), 0);
        Intent picker = nextStarted().intent;
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", picker.getAction());
        ComponentName wallpaper = picker.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT");
        assertEquals("yo.wallpaper.Wallpaper", wallpaper.getClassName());
    }

    /** Where the system has daydream settings, the settings' "Daydream" row opens them. */
    @Test
    public void settingsDaydreamOpensDreamSettings() throws Exception {
        offer(new Intent("android.settings.DREAM_SETTINGS"));
        ListView menu = openMenu();
        menu.performItemClick(null, titles(menu).indexOf("Settings"), 0);
        ShadowActivity.IntentForResult started = nextStarted();
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();
        clickPreference(settings, "daydream");
        returnResult(started, settings);
        started("android.settings.DREAM_SETTINGS");
    }

    /** Makes the system offer an activity for the intent, as a device's own screens do. */
    private static void offer(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "android";
        info.activityInfo.name = intent.getAction();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /**
     * The debug panel's precipitation choice reaches the moment model on its GL thread, and the sky shows more snow the
     * heavier it is, and none once "default" marks it not provided.
     */
    @Test
    public void debugPanelPrecipitationChoice() throws Exception {
        OptionsDebug.setPanelVisible(true);
        Options.geti().apply();
        AppScreen screen = myFragment.getApp().getView().screen;
        // The panel is laid out under the header before it can be tapped.
        waitFor(() -> onGl(() -> screen.getTopHud().getChildByName("Debug Panel") != null
            && screen.getTopHud().getChildByName("Debug Panel").getY() > 0));
        MomentModel mm = myFragment.getApp().getModel().getMomentModel();
        Callable<DisplayObjectContainer> snow = () -> (DisplayObjectContainer) ((DisplayObjectContainer) screen.yostage.getLandscape()
            .getRootPart().getContentDob().getChildByName("sky")).getChildByName("precipitation");
        // The snow drops shown, or -1 while the sky shows no precipitation.
        Callable<Long> drops = () -> onGl(() -> snow.call().isVisible() ? snow.call().children.stream().filter(DisplayObject::isVisible).count() : -1);
        long[] light = new long[1];
        for (int item : new int[] {1, 3, 0}) {
            tap(() -> ((DisplayObjectContainer) screen.getTopHud().getChildByName("Debug Panel")).getChildAt(2));
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((ListView) dialog.findViewById(R.id.debug_list)).performItemClick(null, item, 0);
            dialog.dismiss();
            if (item == 1) waitFor(() -> (light[0] = drops.call()) > 0 && light[0] < onGl(() -> snow.call().children.size()));
            if (item == 3) waitFor(() -> "heavy".equals(onGl(() -> mm.weather.sky.precipitation.intensity)) && drops.call() > light[0]);
            if (item == 0) waitFor(() -> drops.call() == -1);
        }
        assertEquals("snow", onGl(() -> mm.weather.sky.precipitation.mode));
    }

    /** The FPS overlay keeps updating with its debug option on. */
    @Test
    public void fpsOverlayUpdates() throws Exception {
        OptionsDebug.setFpsCounterVisible(true);
        Options.geti().apply();
        TextView fps = myController.get().findViewById(R.id.fpsTextView);
        waitFor(() -> fps.getVisibility() == View.VISIBLE && fps.getText().toString().contains("Total"));
        fps.setText("");
        waitFor(() -> fps.getText().toString().contains("Total"));
    }

    /** The HUD's texts get their shadow over a sky in daylight and lose it at night. */
    @Test
    public void hudReadConflictFollowsDaylight() throws Exception {
        myController.newIntent(new Intent(Intent.ACTION_MAIN).putExtra("locationId", "2640729"));
        waitFor(() -> "2640729".equals(myFragment.getApp().getModel().getLocation().getLocationId())
            && myFragment.getApp().getModel().getLocation().getInfo() != null);
        AppScreen screen = myFragment.getApp().getView().screen;
        Moment moment = myFragment.getApp().getModel().getMomentModel().moment;
        assertEquals(true, onGl(() -> { moment.setLocalTime(new Date(126, 5, 21, 13, 0)); moment.apply();
            return screen.getHudReadConflict().isConflict(); }));
        assertEquals(false, onGl(() -> { moment.setLocalTime(new Date(126, 5, 21, 1, 0)); moment.apply();
            return screen.getHudReadConflict().isConflict(); }));
    }

    /**
     * In the free edition the menu's Settings opens the settings, whose Advanced screen offers to redeem a code; the main
     * screen then asks for the code, and tells that the stand-in's redeem of it fails.
     */
    @Test
    public void settingsRedeemCodeInFreeEdition() throws Exception {
        HostModel.EDITION = HostModel.Edition.FREE;
        ListView menu = openMenu();
        menu.performItemClick(null, titles(menu).indexOf("Settings"), 0);
        assertTrue(!shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        ShadowActivity.IntentForResult started = nextStarted();
        assertEquals(MobileFragment.RC_OPTIONS, started.requestCode);
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();
        assertTrue(preference(settings, "unlimited") != null);
        clickPreference(settings, "advanced");
        ShadowActivity.IntentForResult toAdvanced = shadowOf(settings).getNextStartedActivityForResult();
        Activity advanced = Robolectric.buildActivity(AdvancedActivity.class, toAdvanced.intent).setup().get();
        clickPreference(advanced, "redeem_code");
        assertTrue(advanced.isFinishing());
        shadowOf(settings).receiveResult(toAdvanced.intent, shadowOf(advanced).getResultCode(), shadowOf(advanced).getResultIntent());
        returnResult(started, settings);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(" CODE1 ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unexpected code", shadowOf(result).getMessage().toString());
    }

    /** At first launch the header's search finds London, whose info and weather the main screen then shows. */
    @Test
    public void searchedLocationAtFirstLaunch() throws Exception {
        tap(() -> myFragment.getApp().getView().screen.getHeaderController().getLocationButtonController().getView());
        ShadowActivity.IntentForResult started = nextStarted();
        Activity search = Robolectric.buildActivity(LocationSearchActivity.class, started.intent).setup().get();
        ((EditText) search.findViewById(R.id.search_text)).setText("lon");
        ListView list = search.findViewById(R.id.list);
        waitFor(() -> list.getCount() > 0 && String.valueOf(list.getItemAtPosition(0)).startsWith("London"));
        list.performItemClick(null, 0, 0);
        returnResult(started, search);
        Location location = myFragment.getApp().getModel().getLocation();
        waitFor(() -> "2643743".equals(location.getResolvedId()) && location.weather.current.time != null);
        assertEquals("London", onGl(() -> location.getInfo().getName()));
    }

    /** Removing the shown location in its properties brings the main screen back home. */
    @Test
    public void removedLocationGoesHome() throws Exception {
        LocationManager lm = selectLocation("2640729", "2643743");
        ListView menu = openMenu();
        menu.performItemClick(null, titles(menu).indexOf("Location Properties"), 0);
        ShadowActivity.IntentForResult started = nextStarted();
        Activity properties = Robolectric.buildActivity(LocationPropertiesActivity.class, started.intent).setup().get();
        properties.findViewById(R.id.remove).performClick();
        returnResult(started, properties);
        waitFor(() -> "2640729".equals(myFragment.getApp().getModel().getLocation().getResolvedId()));
        assertEquals(Arrays.asList("2640729"), lm.getIds());
    }

    /** With the organizer's current location on, a fix near Oxford moves the home there. */
    @Test
    public void currentLocationFollowsTheDevice() throws Exception {
        selectLocation("2643743", Location.ID_HOME);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.LocationManager alm = (android.location.LocationManager) myController.get().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(alm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        tap(() -> myFragment.getApp().getView().screen.getHeaderController().getLocationButtonController().getView());
        ShadowActivity.IntentForResult started = nextStarted();
        Activity organizer = Robolectric.buildActivity(LocationOrganizerActivity.class, started.intent).setup().get();
        ((CompoundButton) organizer.findViewById(R.id.geo_location)).setChecked(true);
        organizer.finish();
        returnResult(started, organizer);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.75);
        fix.setLongitude(-1.26);
        waitFor(() -> {
            shadowOf(alm).simulateLocation(fix);
            return "2640729".equals(myFragment.getApp().getModel().getLocation().getResolvedId());
        });
    }

    /** The menu's radar, for a US location, shows the radar server's map around it. */
    @Test
    public void radarShowsMap() throws Exception {
        selectLocation("5128581", Location.ID_HOME);
        ListView menu = openMenu();
        menu.performItemClick(null, titles(menu).indexOf("Radar"), 0);
        Activity radar = Robolectric.buildActivity(RadarActivity.class, nextStarted().intent).setup().get();
        waitFor(() -> findImage(radar).getDrawable() != null);
    }

    /** Share stores a picture of the stage and sends it with the shown location's link. */
    @Test
    public void shareSendsPicture() throws Exception {
        selectLocation("2643743", Location.ID_HOME);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ListView menu = openMenu();
        menu.performItemClick(null, titles(menu).indexOf("Share"), 0);
        Intent send = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("location_id=2643743"));
    }

    /**
     * The header's landscape button opens the organizer, which names the landscapes: native ones chosen there show each its
     * own art, and a saved one is shown and kept for the location.
     */
    @Test
    public void organizerLandscapesAreShownAndKept() throws Exception {
        // A location of its own: the infos, with their landscapes, outlive a test.
        selectLocation("2950159", Location.ID_HOME);
        File yla = new File(Environment.getExternalStorageDirectory(), YoLibrary.landscapeGalleryExternalStoragePath + "/Evening.yla");
        yla.getParentFile().mkdirs();
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(yla))) {
            zip.putNextEntry(new ZipEntry("landscape.ywlj"));
            zip.write("{id:'evening', name:'Violet Dusk', type:'picture', photo:'photo.jpg'}".getBytes());
            zip.putNextEntry(new ZipEntry("photo.jpg"));
            zip.write(photo.toByteArray());
        }
        AppScreen screen = myFragment.getApp().getView().screen;
        for (String name : new String[] {"oriental", "valley"}) {
            String id = LandscapeInfo.NATIVE_ID_PREFIX + name;
            chooseLandscape(name);
            waitFor(() -> onGl(() -> {
                Landscape l = screen.yostage.getLandscape();
                Sprite picture = (Sprite) ((DisplayObjectContainer) l.getLand().getContentDob().getChildByName("landSeasonBook")).getChildByName("picture");
                return id.equals(l.info.getId()) && picture != null && picture.getTexture().getBaseTexture().getPath().startsWith("landscape/" + name + "/");
            }));
        }
        chooseLandscape("Evening.yla");
        waitFor(() -> onGl(() -> screen.yostage.getLandscape() instanceof PictureLandscape));
        assertEquals(yla.getPath(), myFragment.getApp().getModel().getLocation().getInfo().getLandscape());
        // Once loaded, the saved landscape goes by its name in the organizer and the location's properties.
        tap(() -> screen.getHeaderController().getView().landscapeButton);
        ListActivity organizer = Robolectric.buildActivity(LandscapeOrganizerActivity.class, nextStarted().intent).setup().get();
        assertTrue(((ArrayAdapter<String>) organizer.getListAdapter()).getPosition("Violet Dusk") >= 0);
        ListView menu = openMenu();
        menu.performItemClick(null, titles(menu).indexOf("Location Properties"), 0);
        Activity properties = Robolectric.buildActivity(LocationPropertiesActivity.class, nextStarted().intent).setup().get();
        assertEquals("Landscape: Violet Dusk", ((TextView) properties.findViewById(R.id.landscape)).getText().toString());
    }

    /**
     * A location other than the home tapped in the organizer that the header's location button opens is shown, the
     * list of locations is kept, and both are kept in the options file while the screen runs.
     */
    @Test
    public void organizerSelectsLocation() throws Exception {
        LocationManager lm = selectLocation("2640729", "2643743");
        lm.setSelectedId(Location.ID_HOME);
        lm.apply();
        tap(() -> myFragment.getApp().getView().screen.getHeaderController().getLocationButtonController().getView());
        ShadowActivity.IntentForResult started = nextStarted();
        Activity organizer = Robolectric.buildActivity(LocationOrganizerActivity.class, started.intent).setup().get();
        ListView list = organizer.findViewById(R.id.list);
        assertEquals("Oxford (Home)", list.getItemAtPosition(0));
        shadowOf(list).performItemClick(1);
        returnResult(started, organizer);
        waitFor(() -> "2643743".equals(myFragment.getApp().getModel().getLocation().getResolvedId()));
        assertEquals(Arrays.asList("2640729", "2643743"), lm.getIds());
        File file = new File(myController.get().getFilesDir(), "options.json");
        waitFor(() -> new String(Files.readAllBytes(file.toPath())).contains("\"selectedId\":\"2643743\""));
    }

    /** Back after two minutes away, the screen shows the home again. */
    @Test
    public void homeAfterTwoMinutesAway() throws Exception {
        LocationManager lm = selectLocation("2640729", "5128581");
        myController.pause().stop();
        ShadowLooper.idleMainLooper(121, TimeUnit.SECONDS);
        myController.restart().resume();
        waitFor(() -> Location.ID_HOME.equals(lm.getSelectedId())
            && "2640729".equals(myFragment.getApp().getModel().getLocation().getResolvedId()));
    }

    /**
     * A saved landscape that fails to load, chosen for a location, leaves the stage on the landscape it had, and the
     * location can still be selected again after another.
     */
    @Test
    public void brokenLandscapeLeavesLocationSelectable() throws Exception {
        // A location of its own: the infos, with their landscapes, outlive a test.
        selectLocation("360630", Location.ID_HOME);
        File yla = new File(Environment.getExternalStorageDirectory(), YoLibrary.landscapeGalleryExternalStoragePath + "/Broken.yla");
        yla.getParentFile().mkdirs();
        Files.write(yla.toPath(), "not a zip".getBytes());
        AppScreen screen = myFragment.getApp().getView().screen;
        Landscape shown = onGl(() -> screen.yostage.getLandscape());
        chooseLandscape("Broken.yla");
        waitFor(() -> yla.getPath().equals(myFragment.getApp().getModel().getLocation().getInfo().getLandscape())
            && onGl(() -> screen.yostage.getLandscapeError() != null));
        assertEquals(shown, onGl(() -> screen.yostage.getLandscape()));
        selectLocation("360630", "5128581");
        selectLocation("360630", Location.ID_HOME);
    }

    /** On a narrow screen and with a long location name, the menu button is on the screen and opens the menu. */
    @Test
    @Config(qualifiers = "w320dp-h640dp-port-xhdpi")
    public void menuButtonAtRightEnd() throws Exception {
        // A location of its own: the infos, with their names, outlive a test.
        selectLocation("703448", Location.ID_HOME);
        String name = "Kyiv, the city of golden domes on the Dnipro";
        LocationInfoCollection.geti().get("703448").setName(name);
        LocationInfoCollection.geti().get("703448").apply();
        LocationButton button = myFragment.getApp().getView().screen.getHeaderController().getLocationButtonController().getView();
        waitFor(() -> onGl(() -> name.equals(button.txt.getText())));
        openMenu();
    }

    @Test
    public void newIntentSelectsLocation() throws Exception {
        assertNotEquals("5128581", myFragment.getApp().getModel().getLocation().getLocationId());
        myController.newIntent(new Intent(Intent.ACTION_MAIN).putExtra("locationId", "5128581"));
        waitFor(() -> "5128581".equals(myFragment.getApp().getModel().getLocation().getLocationId()));
    }

    /**
     * An alarm made in the list that the menu opens is stored, and its time rings in the main screen, whose Snooze moves the
     * alarm's instance to the snoozed state and closes the screen.
     */
    @Test
    public void alarmMadeInListRingsAndSnoozes() throws Exception {
        addAlarm(openAlarmList(), 7, 0);
        ContentResolver resolver = myController.get().getContentResolver();
        android.database.Cursor stored = resolver.query(AlarmsContract.Alarms.CONTENT_URI, null, null, null, null);
        assertTrue(stored.moveToFirst() && stored.getInt(1) == 7 && stored.getInt(4) == 1);
        long instance = AlarmInstance.forAlarm(resolver, stored.getLong(0)).id;
        stored.close();
        ShadowAlarmManager am = shadowOf((AlarmManager) myController.get().getSystemService(Context.ALARM_SERVICE));
        am.fireAlarm(am.peekNextScheduledAlarm());
        ShadowLooper.idleMainLooper();
        myController.newIntent(shadowOf(myController.get()).getNextStartedActivity());
        AppScreen screen = myFragment.getApp().getView().screen;
        waitFor(() -> screen.getAlarmPromptController().isRunning());
        tap(() -> ((DisplayObjectContainer) screen.getChildByName("alarm-prompt")).getChildAt(0));
        waitFor(() -> AlarmInstance.getInstance(resolver, instance).alarmState == AlarmStateManager.SNOOZED);
        assertTrue(myController.get().isFinishing());
    }

    /** An alarm moved to 5:45 is armed at 5:45, also after the time zone changes, and a deleted one is not armed. */
    @Test
    public void editedAndDeletedAlarms() throws Exception {
        AlarmListActivity list = openAlarmList();
        addAlarm(list, 7, 0);
        addAlarm(list, 8, 0);
        ListView rows = list.findViewById(R.id.list);
        rows.performItemClick(null, 0, 0);
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((TimePicker) edit.findViewById(R.id.time_picker)).setCurrentHour(5);
        ((TimePicker) edit.findViewById(R.id.time_picker)).setCurrentMinute(45);
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        rows.performItemClick(null, 1, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertArmedAt(5, 45);
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            list.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
            ShadowLooper.idleMainLooper();
            assertArmedAt(5, 45);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** A daily alarm ringing when the device restarts is armed again: its ring is missed, and it rings the next time. */
    @Test
    public void dailyAlarmRingingAtRestartIsArmedAgain() throws Exception {
        AlarmListActivity list = openAlarmList();
        addAlarm(list, 6, 30);
        ((ListView) list.findViewById(R.id.list)).performItemClick(null, 0, 0);
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup days = edit.findViewById(R.id.days);
        for (int i = 0; i < 7; i++) ((CompoundButton) days.getChildAt(i)).setChecked(true);
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowAlarmManager am = shadowOf((AlarmManager) myController.get().getSystemService(Context.ALARM_SERVICE));
        am.fireAlarm(am.peekNextScheduledAlarm());
        ShadowLooper.idleMainLooper();
        list.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertArmedAt(6, 30);
    }

    private void assertArmedAt(int hour, int minutes) {
        ShadowAlarmManager am = shadowOf((AlarmManager) myController.get().getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, am.getScheduledAlarms().size());
        Calendar time = Calendar.getInstance();
        long wait = am.peekNextScheduledAlarm().triggerAtTime - time.getTimeInMillis();
        time.setTimeInMillis(am.peekNextScheduledAlarm().triggerAtTime);
        assertTrue(time.get(Calendar.HOUR_OF_DAY) == hour && time.get(Calendar.MINUTE) == minutes && wait > 0 && wait < DateUtils.DAY_IN_MILLIS);
    }

    /** Opens the alarm list as the menu's "Alarm Clock" item starts it. */
    private AlarmListActivity openAlarmList() throws Exception {
        ListView menu = openMenu();
        menu.performItemClick(null, titles(menu).indexOf("Alarm Clock"), 0);
        Intent intent = shadowOf(myController.get()).getNextStartedActivity();
        return Robolectric.buildActivity(AlarmListActivity.class, intent).setup().get();
    }

    /** Adds an alarm with the list's button and its time picker. */
    private void addAlarm(AlarmListActivity list, int hour, int minutes) {
        list.findViewById(R.id.add_alarm).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.updateTime(hour, minutes);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Past the time swipe and inspector steps the HUD swipe tutorial shows until the user swipes the HUD up and down. */
    @Test
    public void hudSwipeTutorial() throws Exception {
        myController.pause().stop().destroy();
        OptionsGeneral.setTutorialComplete(true);
        OptionsGeneral.setTutorialInspectorComplete(true);
        start();
        AppScreen screen = myFragment.getApp().getView().screen;
        waitFor(() -> onGl(() -> screen.stage.getChildByName("finger") != null));
        swipe(-100, MotionEvent.ACTION_UP);
        waitFor(() -> onGl(() -> !screen.getTopHud().isVisible()));
        swipe(100, MotionEvent.ACTION_UP);
        waitFor(() -> onGl(() -> screen.getTopHud().isVisible() && screen.stage.getChildByName("finger") == null));
        assertTrue(OptionsGeneral.wasHudSwipedUp() && OptionsGeneral.wasHudSwipedDown());
        // A swipe that the system cancels ends as well.
        swipe(-100, MotionEvent.ACTION_CANCEL);
        waitFor(() -> onGl(() -> !screen.getTopHud().isVisible()));
    }

    /** Swipes a finger vertically over the landscape by three steps of dy pixels, ending with the action. */
    private void swipe(float dy, int end) {
        View gl = myFragment.getApp().getView().glView;
        float x = gl.getWidth() / 2f;
        float y = gl.getHeight() * 0.6f;
        for (int i = 0; i < 4; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? end : MotionEvent.ACTION_MOVE;
            gl.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y + dy * Math.min(i, 2), 0));
        }
    }

    /** Opens the landscape organizer with the header's landscape button and chooses the landscape of that name in its list. */
    static void chooseLandscape(String name) throws Exception {
        tap(() -> myFragment.getApp().getView().screen.getHeaderController().getView().landscapeButton);
        ShadowActivity.IntentForResult started = nextStarted();
        ListActivity organizer = Robolectric.buildActivity(LandscapeOrganizerActivity.class, started.intent).setup().get();
        ListView list = organizer.getListView();
        int i = 0;
        while (!name.equals(list.getItemAtPosition(i))) i++;
        shadowOf(list).performItemClick(i);
        returnResult(started, organizer);
    }

    /** The preference with that key on a settings screen, or null. */
    private static Preference preference(Activity screen, String key) {
        return ((PreferenceFragment) screen.getFragmentManager().findFragmentById(android.R.id.content)).findPreference(key);
    }

    /** Taps the row of the preference with that key on a settings screen. */
    private static void clickPreference(Activity screen, String key) {
        ShadowLooper.idleMainLooper();
        Preference p = preference(screen, key);
        ListView list = screen.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) == p) list.performItemClick(null, i, 0);
        }
    }

    /** Makes the location manager hold a home and a selection, and waits for the screen to show it. */
    static LocationManager selectLocation(String homeId, String selectedId) throws Exception {
        LocationManager lm = Host.geti().getModel().getLocationManager();
        for (String id : new String[] {homeId, selectedId}) {
            if (Location.ID_HOME.equals(id)) continue;
            ServerLocationInfoLoadTask task = new ServerLocationInfoLoadTask(new ServerLocationInfoRequest(id));
            task.start();
            waitFor(task::isFinished);
            lm.add(id);
        }
        lm.setHomeId(homeId);
        lm.setSelectedId(selectedId);
        lm.apply();
        myFragment.getApp().glThreadController.queueEvent(() -> myFragment.getApp().atomicResolveSelectedLocationAndLandscape(false));
        waitFor(() -> lm.resolveId(selectedId).equals(myFragment.getApp().getModel().getLocation().getResolvedId()));
        // The header shows the name, and the buttons after it have moved, before a test taps them.
        String name = LocationInfoCollection.geti().get(lm.resolveId(selectedId)).getName();
        LocationButton button = myFragment.getApp().getView().screen.getHeaderController().getLocationButtonController().getView();
        waitFor(() -> onGl(() -> name.equals(button.txt.getText())));
        return lm;
    }

    private static ImageView findImage(Activity activity) {
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return (ImageView) layout.getChildAt(1);
    }

    static ShadowActivity.IntentForResult nextStarted() throws Exception {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor(() -> started[0] != null || (started[0] = shadowOf(myController.get()).getNextStartedActivityForResult()) != null);
        return started[0];
    }

    /** Waits until the app starts an activity with the action, and returns its intent. */
    static Intent started(String action) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(myController.get()).getNextStartedActivity();
            if (next != null && action.equals(next.getAction())) found[0] = next;
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits until the screen that the app opened finishes, and hands its result back. */
    static void returnResult(ShadowActivity.IntentForResult started, Activity screen) throws Exception {
        waitFor(screen::isFinishing);
        shadowOf(myController.get()).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Taps the header's menu button on the GL view and returns the menu's list. */
    static ListView openMenu() throws Exception {
        AppScreen screen = myFragment.getApp().getView().screen;
        tap(() -> screen.getHeaderController().getView().menuButton);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
            && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(R.id.overflow_menu_list);
    }

    static ArrayList<String> titles(ListView list) {
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    /** Taps the GL view at the middle of the control that the callable finds on the GL thread, once no wait screen takes the taps. */
    static void tap(Callable<DisplayObject> control) throws Exception {
        waitFor(() -> !myFragment.getApp().getView().waitScreen.isVisible());
        float[] at = onGl(() -> {
            RsControl c = (RsControl) control.call();
            float[] t = c.getWorldTransform();
            return new float[] {t[2] + t[0] * c.getWidth() / 2, t[5] + t[4] * c.getHeight() / 2};
        });
        View gl = myFragment.getApp().getView().glView;
        assertTrue("tap off the window", at[0] >= 0 && at[0] < gl.getWidth() && at[1] >= 0 && at[1] < gl.getHeight());
        gl.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        gl.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0], at[1], 0));
    }

    static <T> T onGl(Callable<T> callable) throws Exception {
        FutureTask<T> task = new FutureTask<>(callable);
        myFragment.getApp().glThreadController.queueEvent(task);
        return task.get(10, TimeUnit.SECONDS);
    }

    static Object field(String name) throws Exception {
        java.lang.reflect.Field f = MobileFragment.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(myFragment);
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.call());
    }
}
