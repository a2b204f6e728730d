/*
 * Checks two options screens under Host. The debug screen's FPS checkbox must be written to
 * Options once on pause and must survive a reload. The About page must carry the app version and
 * device info, and must expose a javaApi object whose enableDebug call turns debug mode on and
 * closes the screen. A listener counts Options change events; it is added inside the test and
 * removed in tearDown.
 */
package yo.host.ui.options;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.webkit.WebView;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import yo.app.R;
import yo.host.Host;
import yo.host.model.options.Options;
import yo.host.model.options.OptionsDebug;

@RunWith(RobolectricTestRunner.class)
@Config(application = Host.class)
public class SettingsScreensTest {
    private int myChangeCount;

    private EventListener onChange = new EventListener() {
        @Override
        public void onEvent(Event event) {
            myChangeCount++;
        }
    };

    @After
    public void tearDown() {
        Options.geti().onChange.remove(onChange);
    }

    /**
     * The preference fragment sits in android.R.id.content.
     */
    private static Preference find(Activity a, String key) {
        return ((PreferenceFragment) a.getFragmentManager().findFragmentById(android.R.id.content)).findPreference(key);
    }

    @Test
    public void debugCheckboxIsSaved() {
        Options.geti().onChange.add(onChange);
        ActivityController<DebugSettingsActivity> c = Robolectric.buildActivity(DebugSettingsActivity.class).setup();
        CheckBoxPreference fps = (CheckBoxPreference) find(c.get(), "fps_counter");
        assertFalse(fps.isChecked());
        fps.setChecked(true);
        // The change is written on pause, and exactly one change event is expected for it. load
        // then re-reads the stored options, so the next check shows the value was saved and not
        // only held in memory.
        c.pause();
        assertEquals(1, myChangeCount);
        Options.geti().load();
        assertTrue(OptionsDebug.isFpsCounterVisible());
    }

    @Test
    public void aboutFillsThePageAndEnablesDebug() throws Exception {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ShadowWebView web = shadowOf((WebView) about.findViewById(R.id.web_content));
        String html = web.getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Version 1.32.4"));
        // The device model and maker appear as a JavaScript object literal in the page.
        assertTrue(html.contains("{model: \"" + Build.MODEL + "\", manufacturer: \"" + Build.MANUFACTURER + "\"}"));

        Object api = web.getJavascriptInterface("javaApi");
        // getMethod finds only public methods. setAccessible lets the call go through when the
        // object's class itself is not public.
        Method enableDebug = api.getClass().getMethod("enableDebug");
        enableDebug.setAccessible(true);
        enableDebug.invoke(api);
        assertTrue(OptionsDebug.isDebugMode());
        assertTrue(about.isFinishing());
    }
}
