/*
 * Starts YoFirebaseMessagingService twice with intents whose extras mimic Firebase messages. It
 * then reads the notification manager's active notifications to check that only the second
 * message's notification remains under id 20, and that its content intent starts MainActivity with
 * the message's location id.
 */
package yo.app.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import java.util.Arrays;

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
    /** A second message replaces the first one's notification, and a tap on it opens the main screen with its own data. */
    @Test
    public void newMessageReplacesPreviousAndOpensItsData() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Bundle bundle = new Bundle();
        bundle.putString("origin", "firebase-notification");
        bundle.putString("title", "New landscape");
        bundle.putString("message", "Try it");
        Robolectric.buildService(YoFirebaseMessagingService.class, new Intent().putExtras(bundle)).create().startCommand(0, 1);
        // The same bundle is reused, so the second message keeps origin, title and message and
        // adds a location id; its gcm.notification.title of Sale is what the posted title must
        // show.
        bundle.putString("locationId", "2643743");
        bundle.putString("gcm.notification.title", "Sale");
        // No sound resource has this name, yet the check below still expects an android.resource
        // URI in the app's package.
        bundle.putString("gcm.notification.sound", "no_such_sound");
        Robolectric.buildService(YoFirebaseMessagingService.class, new Intent().putExtras(bundle)).create().startCommand(0, 2);

        // The app's temperature notification has an id of its own.
        StatusBarNotification[] posted = Arrays.stream(nm.getActiveNotifications()).filter(p -> p.getId() == 20).toArray(StatusBarNotification[]::new);
        // Two messages were handled but only one notification has id 20, so the second replaced
        // the first.
        assertEquals(1, posted.length);
        Notification n = posted[0].getNotification();
        assertEquals("Sale", n.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(n.sound != null && n.sound.toString().startsWith("android.resource://yo.app/"));
        // Sending the pending intent makes Robolectric record the started activity, which is read
        // back on the next line.
        n.contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("2643743", opened.getStringExtra("locationId"));
    }
}
