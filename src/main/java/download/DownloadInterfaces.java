/*
 * Decides whether a download may run now, from the stored downloadInterface preference and current
 * connectivity. The preference resolves to 1 when it is missing or fails to parse. Value 1
 * requires Wi-Fi to be connected; value 2 accepts any online network.
 */
package download;

import net.dorraro.ConnectivityChecker;
import app.solver.EnumLookups;
import settings.AppPreferences;

import valnonix.apps.vd.application.MyApplication;

public class DownloadInterfaces {

    public static boolean isAnyInterfaceAllowed() {
        // 1 is kept when the preference is empty or EnumLookups throws.
        int downloadInterface = 1;
        try {
            downloadInterface = EnumLookups.downloadInterfaceValueOf(
                    AppPreferences.prefs.getString("downloadInterface", ""));
        } catch (Exception e) {
        }
        // Only 2 counts as any interface; every other value, including the fallback 1, gives
        // false.
        return downloadInterface == 2;
    }

    public static boolean isNetworkUsable() {
        return new ConnectivityChecker(MyApplication.getInstance()).isOnline();
    }

    public static boolean canDownload() {
        try {
            int downloadInterface = 1;
            try {
                downloadInterface = EnumLookups.downloadInterfaceValueOf(
                        AppPreferences.prefs.getString("downloadInterface", ""));
            } catch (Exception e) {
            }
            if (downloadInterface == 1 &&
                    new ConnectivityChecker(MyApplication.getInstance()).isWifiConnected()) {
                return true;
            } else if (downloadInterface == 2 && isNetworkUsable()) {
                return true;
            }
        } catch (Exception e) {
            // A failure inside any connectivity check means no download.
            return false;
        }
        // Reached for values other than 1 and 2, or when the check that matches the value fails.
        return false;
    }
}
