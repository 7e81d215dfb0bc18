/*
 * Writes one string preference through a fresh editor and applies it asynchronously.
 */
package app.pinlock;

import android.content.SharedPreferences;

public final class PreferenceUtil {

    public static void putStringPref(SharedPreferences preferences, String key, String value) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(key, value);
        edit.apply();
    }
}
