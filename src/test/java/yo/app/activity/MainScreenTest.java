package yo.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.deskclock.AlarmInitReceiver;
import com.android.deskclock.provider.AlarmsContract;
import com.android.deskclock.provider.a_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import rs.lib.controls.RsButton;
import rs.lib.pixi.DisplayObjectContainer;
import yo.app.R;
import yo.app.view.screen.AppScreen;
import yo.host.Host;
import yo.host.ui.options.SettingsActivity;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.ServerLocationInfoLoadTask;
import yo.lib.model.location.ServerLocationInfoRequest;
import yo.lib.model.server.YoServer;
import yo.stubs.server.StandInServer;

/**
 * The main screen once started: its overflow menu, the settings result, the location organizer
 * result, a new intent with a location, and a ringing alarm.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi", shadows = MainScreenTest.NoWallpaperShadow.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MainScreenTest {
    private ActivityController<MainActivity> myController;
    private MobileFragment myFragment;

    @Before
    public void start() throws Exception {
        YoServer.geti().setServerUrl(StandInServer.start());
        myController = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        myFragment = (MobileFragment) myController.get().getFragmentManager().findFragmentById(R.id.dock);
        waitFor(() -> myFragment.getApp() != null && myFragment.getApp().getView().screen != null
            && (Boolean) field("myIsStartedInMainThread"));
    }

    @After
    public void tearDown() {
        myController.pause().stop().destroy();
    }

    @Test
    public void menuSettingsOpensOptions() throws Exception {
        myFragment.getOverflowMenuController().open();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.overflow_menu_list);
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) titles.add(titleOf(list, i));
        assertTrue(titles.containsAll(Arrays.asList("Update Weather", "Location Properties", "Settings", "Share", "Report issue")));
        int settings = titles.indexOf("Settings");
        list.performItemClick(null, settings, 0);
        ShadowActivity.IntentForResult started = shadowOf(myController.get()).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(MobileFragment.RC_OPTIONS, started.requestCode);
        assertTrue(!popup.isShowing());
    }

    @Test
    public void settingsResultRedeemsCode() throws Exception {
        myFragment.openOptionsActivity();
        ShadowActivity.IntentForResult started = shadowOf(myController.get()).getNextStartedActivityForResult();
        shadowOf(myController.get()).receiveResult(started.intent, 3, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(" CODE1 ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unexpected code", shadowOf(result).getMessage().toString());
    }

    @Test
    public void organizerResultSelectsLocation() throws Exception {
        ServerLocationInfoLoadTask task = new ServerLocationInfoLoadTask(new ServerLocationInfoRequest("2643743"));
        task.start();
        waitFor(task::isFinished);
        LocationManager lm = Host.geti().getModel().getLocationManager();
        Intent data = new Intent().putExtra("selectedId", "2643743")
            .putStringArrayListExtra("ids", new ArrayList<>(Arrays.asList("2643743")))
            .putExtra("homeId", lm.getHomeId()).putExtra("geoLocationInfo", lm.getGeoLocationInfo());
        assertNotEquals("2643743", myFragment.getApp().getModel().getLocation().getLocationId());
        myFragment.onActivityResult(MobileFragment.RC_LOCATION_ORGANIZER, Activity.RESULT_OK, data);
        assertEquals("2643743", lm.getSelectedId());
        waitFor(() -> "2643743".equals(myFragment.getApp().getModel().getLocation().getLocationId()));
    }

    @Test
    public void newIntentSelectsLocation() throws Exception {
        assertNotEquals("5128581", myFragment.getApp().getModel().getLocation().getLocationId());
        myController.newIntent(new Intent(Intent.ACTION_MAIN).putExtra("locationId", "5128581"));
        waitFor(() -> "5128581".equals(myFragment.getApp().getModel().getLocation().getLocationId()));
    }

    /** A ringing alarm opens the prompt; snooze moves its instance to the snoozed state and closes the screen. */
    @Test
    public void ringingAlarmSnoozes() throws Exception {
        ContentResolver resolver = myController.get().getContentResolver();
        ContentValues alarm = new ContentValues();
        alarm.put("hour", 6);
        alarm.put("minutes", 45);
        alarm.put("daysofweek", 0);
        alarm.put("enabled", 1);
        alarm.put("vibrate", 0);
        alarm.put("label", "");
        alarm.put("delete_after_use", 0);
        long alarmId = ContentUris.parseId(resolver.insert(AlarmsContract.Alarms.CONTENT_URI, alarm));
        AlarmInitReceiver.a(myController.get());
        long id = a_2.forAlarm(resolver, alarmId).a;
        myController.newIntent(new Intent("com.trigg.alarmclock.ACTION_ALARM_TRIGGERED").putExtra("_id", id));
        AppScreen screen = myFragment.getApp().getView().screen;
        waitFor(() -> screen.getAlarmPromptController().isRunning());
        myFragment.getApp().glThreadController.queueEvent(() ->
            ((RsButton) ((DisplayObjectContainer) screen.getChildByName("alarm-prompt")).getChildAt(0)).onAction.dispatch(null));
        waitFor(() -> a_2.a(resolver, id).j == 4);
        assertTrue(myController.get().isFinishing());
    }

    private String titleOf(ListView list, int i) {
        return ((android.widget.TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText().toString();
    }

    private Object field(String name) throws Exception {
        java.lang.reflect.Field f = MobileFragment.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(myFragment);
    }

    private void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.call());
    }

    /**
     * Robolectric's own wallpaper shadow needs a class its SDK jar lacks; no live wallpaper is set.
     */
    @Implements(WallpaperManager.class)
    public static class NoWallpaperShadow {
        @Implementation
        protected WallpaperInfo getWallpaperInfo() {
            return null;
        }
    }
}
