/*
 * Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid, not served for the
 * support-library era): one registration token per process, made on first request; nothing is
 * registered with Firebase.
 */
package com.google.firebase.iid;

import java.security.SecureRandom;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private String token;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    /** The registration token of this app instance. */
    public synchronized String getToken() {
        if (token == null) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            StringBuilder text = new StringBuilder("fcm-");
            for (byte b : bytes) text.append(String.format("%02x", b & 0xff));
            token = text.toString();
        }
        return token;
    }
}
