/*
 * Reports whether miner blocking is on by reading "minerBlockEnable" from the shared ad-block
 * preferences holder. If the key is absent, it uses a default loaded from a boolean resource.
 */
package adblock;

import app.prefs2.PrefsReader;
import common.MpegDashPlaylistIdSerializer;
import valnonix.apps.vd.R;
import appcontext.AdBlockPrefsHolder;

public class MinerBlockPreferences {
    public static boolean isMinerBlockEnabled() {
        return preferences.getBoolean("minerBlockEnable", minerBlockEnableDefault);
    }

    public static final PrefsReader preferences = new PrefsReader(AdBlockPrefsHolder.prefs);
    public static final boolean minerBlockEnableDefault = MpegDashPlaylistIdSerializer.loadBoolean(R.bool.minerBlockEnableDefaultValue);
}
