// Stand-in for the support library's NotificationCompat; hands on to android.app.Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.RemoteViews;

/** NotificationCompat. */
public class NotificationCompat {

    /** A builder over the framework builder. */
    public static class Builder {
        private final Notification.Builder myBuilder;

        public Builder(Context context) {
            myBuilder = new Notification.Builder(context);
        }

        public Builder setSmallIcon(int icon) {
            myBuilder.setSmallIcon(icon);
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            myBuilder.setLargeIcon(icon);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            myBuilder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            myBuilder.setContentText(text);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            myBuilder.setContentIntent(intent);
            return this;
        }

        public Builder setSound(Uri sound) {
            myBuilder.setSound(sound);
            return this;
        }

        public Builder setContent(RemoteViews views) {
            myBuilder.setContent(views);
            return this;
        }

        public Builder setDefaults(int defaults) {
            myBuilder.setDefaults(defaults);
            return this;
        }

        public Builder setPriority(int priority) {
            myBuilder.setPriority(priority);
            return this;
        }

        /**
         * This calls the framework method directly, and that method exists only from API 21;
         * NotificationCompat checks the running version and drops the setting on older ones.
         */
        public Builder setVisibility(int visibility) {
            myBuilder.setVisibility(visibility);
            return this;
        }

        public Builder setShowWhen(boolean show) {
            myBuilder.setShowWhen(show);
            return this;
        }

        public Builder setOngoing(boolean ongoing) {
            myBuilder.setOngoing(ongoing);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            myBuilder.setAutoCancel(autoCancel);
            return this;
        }

        public Notification build() {
            return myBuilder.build();
        }
    }
}
