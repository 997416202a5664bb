/*
 * Stand-in for Firebase Cloud Messaging's receiving service (com.google.firebase:firebase-messaging,
 * not served for the support-library era): a plain service whose onMessageReceived a subclass
 * overrides; nothing connects to Firebase, so messages arrive only when a caller hands one over.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called for each message received. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
