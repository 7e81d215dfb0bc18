package settings;

import android.content.Context;
import android.content.SharedPreferences;

import appcontext.AdBlockPrefsHolder;

/**
 * The browser's remembered choices: the search engine and each site's answer to the location
 * prompt.
 */
public class SettingsStore {
    public SharedPreferences prefs = AdBlockPrefsHolder.getSharedPreferences("browserSettings", Context.MODE_PRIVATE);

    public String getSearchEngine() {
        return prefs.getString("searchEngine", "google");
    }

    public void setSearchEngine(String name) {
        prefs.edit().putString("searchEngine", name).apply();
    }

    /**
     * Null while the site was never answered.
     */
    public Boolean getGeolocation(String origin) {
        String key = "geolocation:" + origin;
        return prefs.contains(key) ? prefs.getBoolean(key, false) : null;
    }

    public void setGeolocation(String origin, boolean allowed) {
        prefs.edit().putBoolean("geolocation:" + origin, allowed).apply();
    }
}
