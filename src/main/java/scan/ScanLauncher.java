package scan;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

import app.permission.PermissionChecker;
import media.MediaScanner;

/**
 * Runs an action that needs the storage permission: at once when it is granted, otherwise after
 * the user grants it (the activity's permission result, request code 501, resumes the action).
 */
public class ScanLauncher {

	public interface PendingAction {
		void resume();
	}

	public final Activity activity;
	public final PendingAction action;

	public ScanLauncher(Activity activity, MediaScanner scanner, PendingAction action, boolean overwrite) {
		this.activity = activity;
		this.action = action;
	}

	public void start() {
		if (new PermissionChecker(activity).hasStoragePermission()) {
			action.resume();
		} else {
			ActivityCompat.requestPermissions(activity,
					new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, 501);
		}
	}
}
