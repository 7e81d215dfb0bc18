/*
 * Tells whether the device's current language matches a given one. The Configuration is read once
 * in the constructor. currentLocale takes the first entry of the locale list on API 24 and later,
 * the single locale field before that, and the JVM default if either throws.
 */
package app.locale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

public class LocaleChecker {
    public Configuration configuration;

    public LocaleChecker(Context context) {
        Resources resources = context.getResources();
        this.configuration = resources.getConfiguration();
    }

    public Locale currentLocale() {
        try {
            if (Build.VERSION.SDK_INT >= 24) {
                return this.configuration.getLocales().get(0);
            }
            return this.configuration.locale;
        } catch (Exception e) {
            return Locale.getDefault();
        }
    }

    public final boolean isLanguage(String spelledName) {
        String languageOfCurrentLocale;
        String languageOfTargetLocale;
        try {
            languageOfCurrentLocale = currentLocale().getLanguage();
        } catch (Exception e) {
            // A failure leaves an empty language, which a normal code such as en never equals.
            languageOfCurrentLocale = "";
        }
        // Locale lowercases the language code, so isLanguage("EN") on an en_US device compares en
        // with en and returns true.
        languageOfTargetLocale = new Locale(spelledName).getLanguage();
        return languageOfTargetLocale.equals(languageOfCurrentLocale);
    }
}
