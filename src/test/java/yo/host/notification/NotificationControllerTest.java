/*
 * Checks the ongoing notification end to end. Once the host has launched without error and
 * YoServer points at StandInServer, the location info for the home id is loaded, the id is made
 * home, and the shadow notification manager is polled until notification 30 shows a top line
 * ending in Chicago and a signed degree value. The small icon's resource name must encode the same
 * number, and turning notifications off in the options must remove it. The idle helper pairs a
 * real sleep, so background loads progress, with a 50 ms advance of the paused main looper.
 */
package yo.host.notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import yo.app.R;
import yo.host.Host;
import yo.host.model.options.Options;
import yo.host.model.options.OptionsNotification;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.ServerLocationInfoLoadTask;
import yo.lib.model.location.ServerLocationInfoRequest;
import yo.lib.model.server.YoServer;
import yo.stubs.server.StandInServer;

/** The notification that the host keeps shows the home's current temperature, until it is turned off. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.class)
public class NotificationControllerTest {
    @Test
    public void showsHomeTemperatureUntilDisabled() throws Exception {
        assertNull(Host.geti().launchException);
        YoServer.geti().setServerUrl(StandInServer.start());
        ServerLocationInfoLoadTask task = new ServerLocationInfoLoadTask(new ServerLocationInfoRequest("4887398"));
        task.start();
        // Waits at most 300 idle rounds for the load; whether the load succeeded is not asserted
        // here.
        for (int i = 0; i < 300 && !task.isFinished(); i++) idle();
        LocationManager lm = Host.geti().getModel().getLocationManager();
        lm.setHomeId("4887398");
        lm.apply();

        // The notification names the home and shows its temperature, and its icon the same degrees.
        Context context = RuntimeEnvironment.getApplication();
        ShadowNotificationManager nm = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification shown = null;
        String temperature = null;
        // The update clause idles after each check, so the first check runs before any idle. If no
        // round matches, temperature stays null and the parse below throws, which fails the test.
        for (int i = 0; i < 300 && temperature == null; i++, idle()) {
            shown = nm.getNotification(30);
            // Inflating the RemoteViews into a throwaway FrameLayout lets the test read its text
            // views by id.
            View view = shown == null ? null : shown.contentView.apply(context, new FrameLayout(context));
            String text = view == null ? "" : ((TextView) view.findViewById(R.id.temperature)).getText().toString();
            // Matches values such as "21°", "+5°" or "-12°", but not "21" without the degree sign.
            if (view != null && ((TextView) view.findViewById(R.id.top)).getText().toString().endsWith("Chicago") && text.matches("[+-]?\\d+°")) temperature = text;
        }
        // For example, "-12°" parses to -12 and expects the icon entry "t_12", while "+5°" parses
        // to 5 and expects "t5".
        int t = Integer.parseInt(temperature.replace("°", ""));
        assertEquals(t < 0 ? "t_" + -t : "t" + t, context.getResources().getResourceEntryName(shown.getSmallIcon().getResId()));

        OptionsNotification.setNotificationsEnabled(false);
        Options.geti().apply();
        // No idle comes between apply and this check, so the notification has to be cancelled
        // within apply's call.
        assertNull(nm.getNotification(30));
    }

    private static void idle() throws Exception {
        Thread.sleep(50);
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }
}
