/*
 * Stand-in for Crashlytics (com.crashlytics.android, not served): log and logException write to
 * the device log instead of a crash-report service.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag == null ? "Crashlytics" : tag, String.valueOf(msg));
    }

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", String.valueOf(throwable), throwable);
    }
}
