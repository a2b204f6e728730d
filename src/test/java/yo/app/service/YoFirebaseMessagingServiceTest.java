package yo.app.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import yo.app.activity.MainActivity;
import yo.host.Host;

@RunWith(RobolectricTestRunner.class)
@Config(application = Host.class)
public class YoFirebaseMessagingServiceTest {
    /** Two unopened messages, tapped in turn, each open the main screen with their own data. */
    @Test
    public void unopenedMessagesOpenTheirOwnData() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Bundle bundle = new Bundle();
        bundle.putString("origin", "firebase-notification");
        bundle.putString("title", "New landscape");
        bundle.putString("message", "Try it");
        Robolectric.buildService(YoFirebaseMessagingService.class, new Intent().putExtras(bundle)).create().startCommand(0, 1);
        bundle.putString("locationId", "2643743");
        bundle.putString("gcm.notification.title", "Sale");
        bundle.putString("gcm.notification.sound", "no_such_sound");
        Robolectric.buildService(YoFirebaseMessagingService.class, new Intent().putExtras(bundle)).create().startCommand(0, 2);

        int tapped = 0;
        for (StatusBarNotification posted : nm.getActiveNotifications()) {
            if (posted.getId() != 20) continue;
            tapped++;
            Notification n = posted.getNotification();
            n.contentIntent.send();
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
            boolean sale = "Sale".equals(n.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(sale ? "2643743" : null, opened.getStringExtra("locationId"));
            assertEquals(sale, n.sound != null && n.sound.toString().startsWith("android.resource://yo.app/"));
        }
        assertEquals(2, tapped);
    }
}
