// Stand-in for com.google.firebase.messaging.RemoteMessage: what a push delivers, a data map and an
// optional notification part; public constructors so a message can be built and handed to the service.
package com.google.firebase.messaging;

import android.net.Uri;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
        this.notification = notification;
    }

    public Map<String, String> getData() { return data; }

    public Notification getNotification() { return notification; }

    public static class Notification {
        private final String title, body, icon;
        private final Uri imageUrl;

        public Notification(String title, String body, String icon, Uri imageUrl) {
            this.title = title;
            this.body = body;
            this.icon = icon;
            this.imageUrl = imageUrl;
        }

        public String getTitle() { return title; }

        public String getBody() { return body; }

        public String getIcon() { return icon; }

        public Uri getImageUrl() { return imageUrl; }
    }
}
