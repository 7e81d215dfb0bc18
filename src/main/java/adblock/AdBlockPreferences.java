/*
 * Reports whether ad blocking is on by reading the "adBlockEnable" flag from the shared
 * preferences holder. When the flag is absent, it falls back to a default loaded from a boolean
 * resource.
 */
package adblock;

import app.prefs2.PrefsReader;
import common.MpegDashPlaylistIdSerializer;
import valnonix.apps.vd.R;
import appcontext.AdBlockPrefsHolder;

public class AdBlockPreferences
{
    public static final PrefsReader preferences;
    public static final boolean adBlockEnableDefault;

    public static boolean isAdBlockEnabled()
    {
        return preferences.getBoolean("adBlockEnable", adBlockEnableDefault);
    }

    static
    {
        preferences = new PrefsReader(AdBlockPrefsHolder.prefs);
        adBlockEnableDefault = MpegDashPlaylistIdSerializer.loadBoolean(R.bool.adBlockEnableDefaultValue);
    }
}
