// Stand-in for the support library's NotificationCompat, under the name the code calls; hands on to android.app.Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.RemoteViews;

/** NotificationCompat. */
public class ac {

    /** NotificationCompat.Builder over the framework builder. */
    public static class d {
        private final Notification.Builder myBuilder;

        public d(Context context) {
            myBuilder = new Notification.Builder(context);
        }

        public d a(int icon) {
            myBuilder.setSmallIcon(icon);
            return this;
        }

        public d a(Bitmap icon) {
            myBuilder.setLargeIcon(icon);
            return this;
        }

        public d a(CharSequence title) {
            myBuilder.setContentTitle(title);
            return this;
        }

        public d b(CharSequence text) {
            myBuilder.setContentText(text);
            return this;
        }

        public d a(PendingIntent intent) {
            myBuilder.setContentIntent(intent);
            return this;
        }

        public d a(Uri sound) {
            myBuilder.setSound(sound);
            return this;
        }

        public d a(RemoteViews views) {
            myBuilder.setContent(views);
            return this;
        }

        public d b(int defaults) {
            myBuilder.setDefaults(defaults);
            return this;
        }

        public d c(int priority) {
            myBuilder.setPriority(priority);
            return this;
        }

        public d e(int visibility) {
            myBuilder.setVisibility(visibility);
            return this;
        }

        public d a(boolean show) {
            myBuilder.setShowWhen(show);
            return this;
        }

        public d b(boolean ongoing) {
            myBuilder.setOngoing(ongoing);
            return this;
        }

        public d c(boolean autoCancel) {
            myBuilder.setAutoCancel(autoCancel);
            return this;
        }

        public Notification a() {
            return myBuilder.build();
        }
    }
}
