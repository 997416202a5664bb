/*
 * Stand-in for Firebase Cloud Messaging's message (com.google.firebase:firebase-messaging, not
 * served for the support-library era): the data payload, built with Builder.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data;

    private RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new LinkedHashMap<>(data));
    }

    /** The data payload: key/value pairs, empty when the message has none. */
    public Map<String, String> getData() {
        return data;
    }

    public static class Builder {
        private final Map<String, String> data = new LinkedHashMap<>();

        /** to: the recipient, as FCM requires; an empty one is refused. */
        public Builder(String to) {
            if (to == null || to.isEmpty()) throw new IllegalArgumentException("Invalid to: " + to);
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(data);
        }
    }
}
