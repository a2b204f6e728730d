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
import yo.lib.model.location.weather.LocationWeather;
import yo.lib.model.server.YoServer;
import yo.lib.model.weather.WeatherUtil;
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
        for (int i = 0; i < 300 && !task.isFinished(); i++) idle();
        LocationManager lm = Host.geti().getModel().getLocationManager();
        lm.setHomeId("4887398");
        lm.apply();

        // The home's current weather as the server gives it, beside the host's own.
        LocationWeather home = new LocationWeather();
        home.setLocationId("4887398");
        home.current.setAutoUpdate(true);
        Context context = RuntimeEnvironment.getApplication();
        ShadowNotificationManager nm = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        View view = null;
        for (int i = 0; i < 300; i++, idle()) {
            Notification n = nm.getNotification(30);
            view = n == null ? null : n.contentView.apply(context, new FrameLayout(context));
            if (view != null && ((TextView) view.findViewById(R.id.top)).getText().toString().endsWith("Chicago") && home.current.weather.have
                && WeatherUtil.formatTemperature(home.current.weather, false, true).equals(((TextView) view.findViewById(R.id.temperature)).getText().toString())) break;
        }
        assertEquals(WeatherUtil.formatTemperature(home.current.weather, false, true), ((TextView) view.findViewById(R.id.temperature)).getText().toString());
        int t = Math.round(home.current.weather.temperature.getValue());
        assertEquals(t < 0 ? "t_" + -t : "t" + t, context.getResources().getResourceEntryName(nm.getNotification(30).getSmallIcon().getResId()));
        home.dispose();

        OptionsNotification.setNotificationsEnabled(false);
        Options.geti().apply();
        assertNull(nm.getNotification(30));
    }

    private static void idle() throws Exception {
        Thread.sleep(50);
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }
}
