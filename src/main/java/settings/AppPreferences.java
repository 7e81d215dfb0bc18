/*
 * Reads and writes the app's settings as static calls on one shared SharedPreferences. Each getter
 * supplies the default that is used while its key is unset.
 */
package settings;

import android.content.SharedPreferences;

import app.prefs2.PrefsReader;
import appcontext.AdBlockPrefsHolder;
import utils.CommonUtils;

/**
 * The app's settings in the default preferences, with their defaults.
 */
public final class AppPreferences {

    public static final boolean DEFAULT_SHOW_HIDDEN_FILES = false;
    public static final int DEFAULT_HISTORY_LIMIT = 100;

    /**
     * Both fields are set once, when the class loads, from AdBlockPrefsHolder.prefs; the
     * PrefsReader wraps that same object.
     */
    public static SharedPreferences prefs = AdBlockPrefsHolder.prefs;
    public static PrefsReader preferences = new PrefsReader(prefs);

    private AppPreferences() {
    }

    public static String getDownloadDir() {
        // The default path is computed again on each call while the key is unset.
        return prefs.getString("downloadDir", CommonUtils.getDefaultAlbumPath());
    }

    public static void setDownloadDir(String path) {
        // apply writes to disk in the background, but later reads through prefs already see the
        // new value.
        prefs.edit().putString("downloadDir", path).apply();
    }

    public static boolean isHeaderEnabled() {
        return prefs.getBoolean("fileShowPathHeader", true);
    }

    public static boolean isAdsEnabled() {
        return prefs.getBoolean("adsEnabled", true);
    }

    public static boolean isMediaScanEnabled() {
        return prefs.getBoolean("mediaScanEnabled", true);
    }

    public static int getHistoryLimit() {
        return preferences.getInt("historyLimit", String.valueOf(DEFAULT_HISTORY_LIMIT));
    }

    public static String getDefaultTitle() {
        return prefs.getString("defaultTitle", "");
    }
}
