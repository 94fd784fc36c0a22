/*
 * Builds a context whose resources use the language saved in AppSettings, and makes that language
 * the process-wide default Locale too.
 */
package locale;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

import settings.AppSettings;

/**
 * Gives a context the language the user picked in Settings.
 */
public class LocaleHelper {

    public static Context wrap(Context context) {
        Locale locale = new Locale(AppSettings.getInstance(context).getLanguage());
        Locale.setDefault(locale);
        // Copies the current configuration so the original context's stays unchanged; only the
        // returned context carries the new locale.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
