// Stand-in for Firebase's RemoteMessage, read from a Bundle in the FCM wire format.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * A push message. Keys "gcm.notification.title|body|sound" form the notification part; other keys
 * not starting with "gcm." or "google." are data.
 */
public class RemoteMessage {
    private final Bundle myBundle;

    /** The notification part. */
    public class Notification {
        public String getTitle() {
            return myBundle.getString("gcm.notification.title");
        }

        public String getBody() {
            return myBundle.getString("gcm.notification.body");
        }

        /** The sound's name. */
        public String getSound() {
            return myBundle.getString("gcm.notification.sound");
        }
    }

    public RemoteMessage(Bundle bundle) {
        myBundle = bundle;
    }

    /** The data entries. */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : myBundle.keySet()) {
            Object value = myBundle.get(key);
            if (value instanceof String && !key.startsWith("gcm.") && !key.startsWith("google.")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    /** The notification part, or null for a data-only message. */
    public Notification getNotification() {
        for (String key : myBundle.keySet()) {
            if (key.startsWith("gcm.notification.")) return new Notification();
        }
        return null;
    }
}
