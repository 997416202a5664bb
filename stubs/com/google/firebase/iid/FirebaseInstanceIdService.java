/*
 * Stand-in for Firebase Instance ID's token-refresh service (com.google.firebase:firebase-iid,
 * not served for the support-library era): a plain service whose onTokenRefresh a subclass
 * overrides; no token is ever refreshed by Firebase here.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /** Called when the registration token changes. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
