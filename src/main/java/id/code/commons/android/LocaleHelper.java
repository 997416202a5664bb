package id.code.commons.android;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

/**
 * Gives a context whose resources use a chosen language, for attachBaseContext.
 */
public class LocaleHelper {

    /**
     * A null or empty language leaves the context as it is, and so does the context's own
     * language, whose locale becomes the process default again. Otherwise the language becomes
     * the process default, so formatters follow it.
     */
    public static Context wrap(Context base, String language) {
        if (language == null || language.length() == 0) {
            return base;
        }
        Locale current = base.getResources().getConfiguration().locale;
        if (language.equals(current.getLanguage())) {
            Locale.setDefault(current);
            return base;
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        if (Build.VERSION.SDK_INT >= 17) {
            configuration.setLocale(locale);
            return base.createConfigurationContext(configuration);
        }
        configuration.locale = locale;
        base.getResources().updateConfiguration(configuration, base.getResources().getDisplayMetrics());
        return base;
    }
}
