/*
 * Holds the user's language and notification-visibility choices and stores them in a private
 * SharedPreferences file named after the class, so renaming the class changes which file is read.
 * getInstance builds one cached object from the stored values the first time it is called. save
 * writes the current fields and makes this object the cached one. clear wipes the file and drops
 * the cache, so the next getInstance rebuilds from defaults. Setters change only memory; nothing
 * is stored until save is called.
 */
package id.code.onta.android.model;

import android.content.Context;
import android.content.SharedPreferences;

import id.code.commons.android.model.Model;

import java.util.Locale;

public class AppSettings extends Model {
    private String language;
    private boolean notificationVisible;

    public boolean isNotificationVisible() {
        return notificationVisible;
    }

    public String getLanguage() {
        return language;
    }

    public void setNotificationVisible(boolean b) {
        this.notificationVisible = b;
        notifyPropertyChanged(73);
    }

    public void setLanguage(String language) {
        this.language = language;
        notifyPropertyChanged(52);
    }

    public AppSettings() {
        // Notifications start visible, the same default getInstance uses when nothing is stored.
        notificationVisible = true;
    }

    /**
     * Save the AppSettings to SharedPreference
     */
    public void save(Context context) {
        // apply() updates the in-memory preferences at once and writes to disk in the background;
        // the keys must match the ones read in getInstance.
        context.getSharedPreferences(AppSettings.class.getSimpleName(), Context.MODE_PRIVATE)
                .edit()
                .putString("language", language)
                .putBoolean("notificationVisible", notificationVisible)
                .apply();
        // From now on getInstance returns this object, even if a different instance was cached
        // before.
        instance = this;
    }

    /**
     * Clear the AppSettings
     */
    public static void clear(Context context) {
        context.getSharedPreferences(AppSettings.class.getSimpleName(), Context.MODE_PRIVATE)
                .edit().clear().apply();
        instance = null;
    }

    private static AppSettings instance;

    /**
     * Get the instance of AppSettings
     */
    public static AppSettings getInstance(Context context) {
        if (instance == null) {
            SharedPreferences preferences = context.getSharedPreferences(AppSettings.class.getSimpleName(), Context.MODE_PRIVATE);
            AppSettings appSettings = new AppSettings();
            // With no stored value the device's current language code is used, so a fresh install
            // follows the system locale.
            appSettings.language = preferences.getString("language", Locale.getDefault().getLanguage());
            appSettings.notificationVisible = preferences.getBoolean("notificationVisible", true);
            instance = appSettings;
        }
        return instance;
    }
}
