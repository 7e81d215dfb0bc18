/*
 * Keeps one timestamp in a private preferences file: saveCurrentTime stores the current time, and
 * isIntervalElapsed compares the current time against the stored one.
 */
package timing;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Tells whether a given time has passed since the last saved moment.
 */
public class IntervalGuard {
    public final SharedPreferences prefs;
    public final String key;
    public final long intervalMillis;

    public IntervalGuard(Context context, String prefsName, String key, int intervalSeconds) {
        this.prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        this.key = key;
        // Multiplying by a long avoids int overflow, e.g. 86400 seconds gives 86,400,000 ms.
        this.intervalMillis = intervalSeconds * 1000L;
    }

    public boolean isIntervalElapsed() {
        // A missing key counts as elapsed, so the first check passes before anything was saved.
        return !prefs.contains(key) || System.currentTimeMillis() - prefs.getLong(key, 0L) >= intervalMillis;
    }

    public void saveCurrentTime() {
        prefs.edit().putLong(key, System.currentTimeMillis()).apply();
    }
}
