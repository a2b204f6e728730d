package yo.app.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import yo.app.activity.MainActivity;
import yo.host.Host;

@RunWith(RobolectricTestRunner.class)
@Config(application = Host.class)
public class YoFirebaseMessagingServiceTest {
    @Test
    public void postsMessagesThatOpenTheMainScreen() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowNotificationManager nm = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        YoFirebaseMessagingService service = Robolectric.buildService(YoFirebaseMessagingService.class).create().get();

        Bundle bundle = new Bundle();
        bundle.putString("origin", "firebase-notification");
        bundle.putString("title", "New landscape");
        bundle.putString("message", "Try it");
        service.onMessageReceived(new RemoteMessage(bundle));
        Notification n = nm.getNotification(20);
        assertEquals("New landscape", n.extras.getString(Notification.EXTRA_TITLE));
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("firebase-notification", intent.getStringExtra("origin"));
        assertEquals("Try it", intent.getStringExtra("message"));

        bundle.putString("gcm.notification.title", "Sale");
        bundle.putString("gcm.notification.sound", "no_such_sound");
        service.onMessageReceived(new RemoteMessage(bundle));
        n = nm.getNotification(20);
        assertEquals("Sale", n.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(n.sound.toString().startsWith("android.resource://yo.app/"));
    }
}
