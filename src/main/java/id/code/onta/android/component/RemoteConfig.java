/*
 * Holds tunable settings (GPS intervals and displacement, an ads position modulus, comment page
 * size, image dimension and video limits) in one static instance. load must run first: it builds
 * the instance from SharedPreferences, falling back to fixed defaults for missing keys. update
 * then overwrites fields from a JSON array of key/value objects and persists the same values to
 * those preferences. getInstance returns null until load has run. The class also hands out
 * increasing request ids, and its static initializer prepares DateFormatHelper formats on first
 * use of the class.
 */
package id.code.onta.android.component;

import android.content.Context;
import android.content.SharedPreferences;

import id.code.commons.android.util.StringUtils;
import id.code.onta.android.component.notification.DateFormatHelper;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteConfig {
    /**
     * Starts at 2, so the first nextRequestId returns 3. incrementAndGet keeps ids distinct across
     * threads.
     */
    private static final AtomicInteger requestCounter = new AtomicInteger(2);
    private static RemoteConfig instance;
    
    static {
        // Runs on first use of the class, before load or nextRequestId.
        initializeDependencies();
    }
    
    private int gpsIntervalMaxMinute;
    private int gpsIntervalMinSecond;
    private int gpsDisplacementMeter;
    private float adsPositionModulus;
    private int pageSizeComment;
    private int imageDimension;
    private int videoMaxSizeMb;
    private int videoMaxDurationSecond;
    
    /**
     * These defaults match the fallbacks in load and update. For example, with nothing stored and
     * nothing received, pageSizeComment is 5.
     */
    public RemoteConfig() {
        gpsIntervalMaxMinute = 20;
        gpsIntervalMinSecond = 60;
        gpsDisplacementMeter = 25;
        adsPositionModulus = 10;
        pageSizeComment = 5;
        imageDimension = 1024;
        videoMaxSizeMb = 50;
        videoMaxDurationSecond = 60;
    }
    
    public int getGpsIntervalMinSecond() {
        return gpsIntervalMinSecond;
    }
    
    public int getGpsIntervalMaxMinute() {
        return gpsIntervalMaxMinute;
    }
    
    public int getGpsDisplacementMeter() {
        return gpsDisplacementMeter;
    }
    
    public float getAdsPositionModulus() {
        return adsPositionModulus;
    }
    
    public int getPageSizeComment() {
        return pageSizeComment;
    }
    
    public int getImageDimension() {
        return imageDimension;
    }
    
    public int getVideoMaxSizeMb() {
        return videoMaxSizeMb;
    }
    
    public int getVideoMaxDurationSecond() {
        return videoMaxDurationSecond;
    }
    
    public static int nextRequestId() {
        return requestCounter.incrementAndGet();
    }
    
    public static RemoteConfig getInstance() {
        return instance;
    }
    
    public static void load(Context context) {
        // The preferences file is named after the class and is private to the app. update writes
        // to the same file.
        SharedPreferences preferences = context.getSharedPreferences(RemoteConfig.class.getSimpleName(), Context.MODE_PRIVATE);
        
        // Each call replaces the previous instance. Values given by update survive only because
        // update also wrote them to preferences.
        instance = new RemoteConfig();
        instance.gpsIntervalMaxMinute = preferences.getInt("GPS_INTERVAL_MAXIMUM_MINUTE", 20);
        instance.gpsIntervalMinSecond = preferences.getInt("GPS_INTERVAL_MINIMUM_SECOND", 60);
        instance.gpsDisplacementMeter = preferences.getInt("GPS_DISPLACEMENT_METER", 25);
        // The modulus is stored as an int and widened to float here, so a fractional value is
        // never held.
        instance.adsPositionModulus = preferences.getInt("ADS_POSITION_MODULUS", 10);
        instance.imageDimension = preferences.getInt("IMAGE_DIMENSION", 1024);
        instance.pageSizeComment = preferences.getInt("PAGE_SIZE_COMMENT", 5);
        instance.videoMaxSizeMb = preferences.getInt("VIDEO_MAX_SIZE_MB", 50);
        instance.videoMaxDurationSecond = preferences.getInt("VIDEO_MAX_DURATION_SECOND", 60);
    }
    
    public static void update(Context context, JSONArray content) {
        // instance is written directly below, so load must have run or the first matching key
        // throws.
        SharedPreferences preferences = context.getSharedPreferences(RemoteConfig.class.getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        
        for (int i = 0;i < content.length();i++) {
            JSONObject jsonObject = content.optJSONObject(i);
            // Entries that are not JSON objects, or that have a blank key, are skipped.
            String key = jsonObject == null ? null : jsonObject.optString("key");
            if (StringUtils.isBlank(key)) {
                continue;
            }
            
            // Keys match after trimming and upper-casing, so " page_size_comment " becomes
            // PAGE_SIZE_COMMENT. Unknown keys fall through the switch and change nothing.
            key = key.trim().toUpperCase();
            switch (key.toUpperCase()) {
                case "GPS_INTERVAL_MAXIMUM_MINUTE":
                    // optInt returns the default when "value" is missing or not numeric. The
                    // normalized key is the one written, matching what load reads.
                    instance.gpsIntervalMaxMinute = jsonObject.optInt("value", 20);
                    editor.putInt(key, instance.gpsIntervalMaxMinute);
                    break;
                case "GPS_INTERVAL_MINIMUM_SECOND":
                    instance.gpsIntervalMinSecond = jsonObject.optInt("value", 60);
                    editor.putInt(key, instance.gpsIntervalMinSecond);
                    break;
                case "GPS_DISPLACEMENT_METER":
                    instance.gpsDisplacementMeter = jsonObject.optInt("value", 25);
                    editor.putInt(key, instance.gpsDisplacementMeter);
                    break;
                case "ADS_POSITION_MODULUS":
                    instance.adsPositionModulus = jsonObject.optInt("value", 10);
                    // The value came from optInt, so narrowing it back to int for storage loses
                    // nothing.
                    editor.putInt(key, (int)instance.adsPositionModulus);
                    break;
                case "IMAGE_DIMENSION":
                    instance.imageDimension = jsonObject.optInt("value", 1024);
                    editor.putInt(key, instance.imageDimension);
                    break;
                case "PAGE_SIZE_COMMENT":
                    instance.pageSizeComment = jsonObject.optInt("value", 5);
                    editor.putInt(key, instance.pageSizeComment);
                    break;
                case "VIDEO_MAX_SIZE_MB":
                    instance.videoMaxSizeMb = jsonObject.optInt("value", 50);
                    editor.putInt(key, instance.videoMaxSizeMb);
                    break;
                case "VIDEO_MAX_DURATION_SECOND":
                    instance.videoMaxDurationSecond = jsonObject.optInt("value", 60);
                    editor.putInt(key, instance.videoMaxDurationSecond);
                    break;
            }
        }
        
        // All edits are committed together by apply, which writes asynchronously. The in-memory
        // fields have already changed by then.
        editor.apply();
    }
    
    public static void initializeDependencies() {
        DateFormatHelper.initFormats();
    }
}
