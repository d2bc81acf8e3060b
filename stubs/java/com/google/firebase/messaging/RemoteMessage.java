// Stand-in for com.google.firebase.messaging.RemoteMessage (firebase-messaging), for use only if
// the served AndroidX-based firebase-messaging cannot run beside the support library. Built from
// the extras of a delivered message: keys starting "gcm.notification." form the notification part
// (body, sound); every other key not starting "google." or "gcm." is a data entry.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private static final String NOTIFICATION_PREFIX = "gcm.notification.";

    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(Bundle extras) {
        Map<String, String> dataMap = new HashMap<>();
        String body = null;
        String sound = null;
        boolean hasNotification = false;
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                String text = value != null ? String.valueOf(value) : null;
                if (key.startsWith(NOTIFICATION_PREFIX)) {
                    hasNotification = true;
                    String field = key.substring(NOTIFICATION_PREFIX.length());
                    if (field.equals("body")) {
                        body = text;
                    } else if (field.equals("sound") || field.equals("sound2")) {
                        sound = text;
                    }
                } else if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from")
                        && !key.equals("collapse_key")) {
                    dataMap.put(key, text);
                }
            }
        }
        data = Collections.unmodifiableMap(dataMap);
        notification = hasNotification ? new Notification(body, sound) : null;
    }

    /**
     * The data entries; empty, never null, when the message has none.
     */
    public Map<String, String> getData() {
        return data;
    }

    /**
     * The notification part; null for a data-only message.
     */
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final String body;
        private final String sound;

        Notification(String body, String sound) {
            this.body = body;
            this.sound = sound;
        }

        public String getBody() {
            return body;
        }

        public String getSound() {
            return sound;
        }
    }
}
