// Stand-in for Firebase messaging (not served here): a push message, built by whoever delivers
// it from its data map and its notification's title and body (a data-only message has none).
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(Map<String, String> data, String title, String body) {
        this.data = data;
        this.notification = new Notification(title, body);
    }

    /** A data-only message: it has no notification payload. */
    public RemoteMessage(Map<String, String> data) {
        this.data = data;
        this.notification = null;
    }

    /**
     * Gives null if built with null, while the real getData always gives a map.
     */
    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
