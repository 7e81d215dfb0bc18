package platform;

import android.os.Build;

/**
 * Stand-in for Google Play services, which no served package holds in this form: its platform-version checks.
 */
public final class BuildChecks {
    private BuildChecks() {
    }

    public static boolean isAtLeastO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
