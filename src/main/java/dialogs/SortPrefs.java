/*
 * Reads the saved file sort order from the fileStateSettings preferences.
 */
package dialogs;

import android.content.Context;

import app.prefs2.PrefsReader;

import appcontext.AdBlockPrefsHolder;

import sorting.SortOrder;

public class SortPrefs {
    public static final PrefsReader settings = new PrefsReader(AdBlockPrefsHolder.getSharedPreferences("fileStateSettings", Context.MODE_PRIVATE));

    public static SortOrder getSortOrder() {
        try {
            // A missing key yields an empty string, which valueOf rejects, so a missing or unknown
            // value gives DEFAULT.
            return SortOrder.valueOf(settings.getString("fileSortOrder", ""));
        } catch (Exception e) {
            return SortOrder.DEFAULT;
        }
    }
}
