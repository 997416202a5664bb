package com.zalravex.onta.android.dialog;

import android.util.Log;

/**
 * Shared logger for diagnostics and caught errors; writes to the Android log.
 */
public class ErrorLogger {
    private static final ErrorLogger instance = new ErrorLogger();

    public static ErrorLogger getInstance() {
        return instance;
    }

    /** Diagnostic message (debug level); a null message is logged as "null". */
    public void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /** Caught error (error level). */
    public void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
