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
        /** The title. */
        public String a() {
            return myBundle.getString("gcm.notification.title");
        }

        /** The body. */
        public String b() {
            return myBundle.getString("gcm.notification.body");
        }

        /** The sound name. */
        public String c() {
            return myBundle.getString("gcm.notification.sound");
        }
    }

    public RemoteMessage(Bundle bundle) {
        myBundle = bundle;
    }

    /** The data entries. */
    public Map<String, String> a() {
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
    public Notification b() {
        for (String key : myBundle.keySet()) {
            if (key.startsWith("gcm.notification.")) return new Notification();
        }
        return null;
    }
}
