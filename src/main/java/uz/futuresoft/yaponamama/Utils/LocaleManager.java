package uz.futuresoft.yaponamama.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Keeps the app language ("uz", "ru" or "en") in the preferences and gives contexts whose
 * resources use it. "ru" is the default, as the models' default variants are the Russian ones.
 */
public class LocaleManager {

    private static final String LANGUAGE_KEY = "language";

    private final SharedPreferences prefs;

    public LocaleManager(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public Context setLocale(Context context) {
        return updateResources(context, getLanguage());
    }

    public Context setNewLocale(Context context, String language) {
        // commit, not apply: LanguageActivity ends the process right after this call.
        prefs.edit().putString(LANGUAGE_KEY, language).commit();
        return updateResources(context, language);
    }

    public String getLanguage() {
        return prefs.getString(LANGUAGE_KEY, "ru");
    }

    private Context updateResources(Context context, String language) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(new Locale(language));
        return context.createConfigurationContext(config);
    }
}
