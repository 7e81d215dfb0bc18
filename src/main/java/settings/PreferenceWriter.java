/*
 * Stores one boolean setting and commits it asynchronously through apply.
 */
package settings;

import android.content.SharedPreferences;

public class PreferenceWriter {

	public static void putBoolean(SharedPreferences prefs, String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}
}
