/*
 * Reads typed values from a SharedPreferences instance and returns the caller's default when the
 * read throws, for instance when the stored value has a different type.
 */
package app.prefs2;

import android.content.SharedPreferences;

import java.util.Set;

import appcontext.AdBlockPrefsHolder;

public class PrefsReader {

    // over the default preferences, which the settings screens write
    public static final PrefsReader INSTANCE = new PrefsReader(AdBlockPrefsHolder.prefs);

    public SharedPreferences prefs;

    public PrefsReader(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        try {
            return prefs.getBoolean(key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public int getInt(String key, String defaultValue) {
        try {
            // The value is stored as a string and parsed; "30" gives 30. A non-numeric value falls
            // back to parsing defaultValue, which throws NumberFormatException if it is not
            // numeric too.
            return Integer.parseInt(prefs.getString(key, defaultValue));
        } catch (Exception e) {
            return Integer.parseInt(defaultValue);
        }
    }

    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        try {
            return prefs.getStringSet(key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public String getString(String key, String defaultValue) {
        try {
            return prefs.getString(key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
