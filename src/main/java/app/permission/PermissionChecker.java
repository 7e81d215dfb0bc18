/*
 * Reports whether the app currently holds the WRITE_EXTERNAL_STORAGE permission, checked against
 * the application context.
 */
package app.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionChecker {
    public Context context;

    public PermissionChecker(Context context) {
        // Keeps the application context rather than the passed one, so a checker built from an
        // activity does not keep that activity alive.
        this.context = context.getApplicationContext();
    }

    public boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }
}
