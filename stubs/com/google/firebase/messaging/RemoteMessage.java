// Stand-in for Firebase Cloud Messaging's RemoteMessage: a push built from its data map, with an optional sender and notification.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/**
 * Made from plain values, not a Bundle; Notification keeps only a body, unlike the real one.
 */
public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(Map<String, String> data) {
        this(null, data, null);
    }

    public RemoteMessage(String from, Map<String, String> data, Notification notification) {
        this.from = from;
        this.data = data != null ? new HashMap<>(data) : new HashMap<>();
        this.notification = notification;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final String body;

        public Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
