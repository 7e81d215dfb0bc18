/*
 * Opens the private GoProDialog preferences file through AdBlockPrefsHolder at construction and
 * keeps it in prefs for the dialog's listeners.
 */
package promo;

import android.content.Context;
import android.content.SharedPreferences;

import appcontext.AdBlockPrefsHolder;

public class GoProDialogState {
    public SharedPreferences prefs;

    public GoProDialogState(int minSearchTime, int minDownloadsTime, int updateInterval) {
        prefs = AdBlockPrefsHolder.getSharedPreferences("GoProDialog", Context.MODE_PRIVATE);
    }
}
