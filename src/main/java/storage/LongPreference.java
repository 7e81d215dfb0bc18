package storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A long value in its own preferences file, with its default.
 */
public class LongPreference {
    public final SharedPreferences prefs;
    public final String key;
    public final long defaultValue;

    public LongPreference(Context context, String prefsName, String key, long defaultValue) {
        this.prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        this.key = key;
        this.defaultValue = defaultValue;
    }
}
