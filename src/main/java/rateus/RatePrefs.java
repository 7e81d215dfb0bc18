/*
 * Wraps the RateUs preferences, into which RatingDialog writes its flags.
 */
package rateus;

import android.content.SharedPreferences;

import appcontext.AdBlockPrefsHolder;

public class RatePrefs {
    public SharedPreferences prefs;

    public RatePrefs(int numSessions, int numSecondsPassed) {
        prefs = AdBlockPrefsHolder.getSharedPreferences("RateUs", 0);
    }

    /**
     * True until LAST_SHOWN_TIME_KEY has been stored.
     */
    public boolean isFirstTime() {
        return !prefs.contains("LAST_SHOWN_TIME_KEY");
    }
}
