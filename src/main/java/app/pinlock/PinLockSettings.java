package app.pinlock;

import app.prefs2.PrefsReader;
import appcontext.AdBlockPrefsHolder;

public class PinLockSettings {
    /**
     * Every reader of this file name shares the same preferences, so the key names must stay
     * unique across them.
     */
    public static final PrefsReader settings = new PrefsReader(AdBlockPrefsHolder.getSharedPreferences("pinLockDialogStateSettings", 0));
}
