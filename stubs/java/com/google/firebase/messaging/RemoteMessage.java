// Stand-in for Firebase Messaging's RemoteMessage: the sender and an optional notification (title, body).
package com.google.firebase.messaging;

public class RemoteMessage {
    private final String from;
    private final Notification notification;

    /**
     * Takes strings, where Firebase's constructor takes a Bundle.
     */
    RemoteMessage(String from, String title, String body) {
        this.from = from;
        this.notification = title == null && body == null ? null : new Notification(title, body);
    }

    public String getFrom() {
        return from;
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
