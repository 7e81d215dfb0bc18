/*
 * Returns the time this app's own package was first installed, read from the package manager
 * through the shared AdBlockPrefsHolder context, or 0 when that lookup fails.
 */
package device;

import android.content.pm.PackageManager;

import appcontext.AdBlockPrefsHolder;

public class AppInstallInfo {
    public static final int ZERO = 0;

    public static long getFirstInstallTime() {
        try {
            return AdBlockPrefsHolder.context.getPackageManager()
                    .getPackageInfo(AdBlockPrefsHolder.context.getPackageName(), ZERO).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
