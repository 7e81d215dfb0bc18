package app.pinlock;

import android.content.Context;

import app.prefs2.PrefsReader;
import appcontext.AdBlockPrefsHolder;

public class PinLockSettings {
    /**
     * Every reader of this file name shares the same preferences, so the key names must stay
     * unique across them.
     */
    public static final PrefsReader settings = new PrefsReader(AdBlockPrefsHolder.getSharedPreferences("pinLockDialogStateSettings", Context.MODE_PRIVATE));

    // Seconds in the background before the lock shows again, as PasscodeLockManager's default.
    public static final String defaultTimeout = "10";

    /**
     * The lock's on/off switch: set when a new PIN is confirmed, cleared when the lock is turned
     * off. Off by default.
     */
    public static boolean isEnabled() {
        return settings.getBoolean("pinLockEnabled", false);
    }

    public static void setEnabled(boolean enabled) {
        settings.prefs.edit().putBoolean("pinLockEnabled", enabled).apply();
    }
}
