package com.zalravex.onta.android.dialog;

import android.content.pm.PackageManager;

import id.code.onta.android.App;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates shown in the drawer's version label and used in capture file names.
 */
public class DateHelper {
    private static final DateHelper instance = new DateHelper();

    public static DateHelper getInstance() {
        return instance;
    }

    /**
     * The day this build was installed or last updated, as yyyy-MM-dd.
     */
    public String getBuildDate() {
        App app = App.getInstance();
        long time;
        try {
            time = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            time = System.currentTimeMillis();
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }

    /**
     * The current time as a file-name stamp, yyyyMMdd_HHmmss_SSS.
     */
    public String getTimestamp() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }
}
