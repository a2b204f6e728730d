package yo.host.notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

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
import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.Weather;
import yo.stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Host.class)
public class NotificationControllerTest {
    private static void idle(int times) throws Exception {
        for (int i = 0; i < times; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void showsHomeTemperatureUntilDisabled() throws Exception {
        assertNull(Host.geti().launchException);
        YoServer.geti().setServerUrl(StandInServer.start());
        ServerLocationInfoLoadTask task = new ServerLocationInfoLoadTask(new ServerLocationInfoRequest("4887398"));
        task.start();
        for (int i = 0; i < 500 && !task.isFinished(); i++) idle(1);
        LocationManager lm = Host.geti().getModel().getLocationManager();
        lm.setHomeId("4887398");
        lm.apply();

        NotificationController controller = new NotificationController();
        controller.start();
        Weather weather = controller.getModel().getMomentModel().weather;
        for (int i = 0; i < 500 && !weather.have; i++) {
            idle(1);
            weather = controller.getModel().getMomentModel().weather;
        }
        assertTrue(weather.have);

        Context context = RuntimeEnvironment.getApplication();
        ShadowNotificationManager nm = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification n = nm.getNotification(30);
        String icon = context.getResources().getResourceEntryName(n.getSmallIcon().getResId());
        int t = Math.round(weather.temperature.getValue());
        assertEquals(t < 0 ? "t_" + -t : "t" + t, icon);
        View view = n.contentView.apply(context, new FrameLayout(context));
        assertEquals(WeatherUtil.formatTemperature(weather, false, true), ((TextView) view.findViewById(R.id.temperature)).getText().toString());
        assertTrue(((TextView) view.findViewById(R.id.top)).getText().toString().endsWith("Chicago"));

        OptionsNotification.setNotificationsEnabled(false);
        Options.geti().apply();
        assertNull(nm.getNotification(30));
        controller.dispose();
    }
}
