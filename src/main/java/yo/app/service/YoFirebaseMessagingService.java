/*
 * Turns each incoming Firebase message into a system notification that opens MainActivity as a
 * launcher intent. The title and body come from the message's notification payload when there is
 * one, and otherwise from the "title" and "message" data keys. Every data entry is copied into the
 * intent as an extra. A sound named in the payload is looked up among raw resources, with a named
 * fallback. All notifications share one id, so a new message replaces one still on screen.
 */
package yo.app.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import rs.lib.D;

import yo.app.R;
import yo.app.activity.MainActivity;

public class YoFirebaseMessagingService extends FirebaseMessagingService {
    private static final int NOTIFICATION_ID = 20;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        D.p("YoFirebaseMessagingService.onMessageReceived()");

        // message data is passed to the activity as intent extras
        Map<String,String> data = message.getData();

        // When a notification payload exists, its title is used even if it is null; the data keys
        // are read only when there is no payload at all.
        String title = message.getNotification() != null ? message.getNotification().getTitle() : data.get("title");
        String body = message.getNotification() != null ? message.getNotification().getBody() : data.get("message");
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        for(Map.Entry<String,String> entry: data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }

        // FLAG_ONE_SHOT lets this pending intent be sent only once. The request code follows the
        // data, so the pending intent carries this message's data, not an earlier message's.
        PendingIntent contentIntent = PendingIntent.getActivity(this, data.hashCode(), intent, PendingIntent.FLAG_ONE_SHOT);

        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_yowindow_transparent)
                .setLargeIcon(largeIcon)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);

        // Sound is not among these defaults, so the only sound set is the one chosen below;
        // without a sound name, no sound is set here.
        int defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        builder.setDefaults(defaults);

        // the server may name a custom sound from the app's raw resources
        String soundName = message.getNotification() != null ? message.getNotification().getSound() : null;
        if(soundName != null) {
            // getIdentifier returns 0 when no raw resource has that name.
            int id = getResources().getIdentifier(soundName, "raw", getPackageName());
            if(id == 0) {
                // if sound was not found, use default sound
                id = getResources().getIdentifier("chimes_notification", "raw", getPackageName());
            }

            // The id is still 0 when the fallback resource is also missing, and then no sound is
            // set.
            if(id != 0) {
                builder.setSound(Uri.parse("android.resource://" + getPackageName() +"/" + id));
            }
        }

        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
