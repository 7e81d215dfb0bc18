/*
 * Picks at most one storage warning for the current download path, or hides the panel. The checks
 * run in a fixed order and the first match wins. First, storage that is not mounted. Next, a path
 * in external storage, whose files are deleted on uninstall, unless that warning was dismissed for
 * the path. Then a missing storage permission on API levels 23 to 29. Last, an unwritable SD-card
 * path that needs root. The dismissals are kept in AppPreferences flags and a string set, and each
 * warning gets its own click listener.
 */
package app.storage;

import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;

import app.permission.PermissionChecker;

import io.files.PathUtils;

import valnonix.apps.vd.R;
import valnonix.apps.vd.application.MyApplication;

import presenter.StatePresenter;
import presenter.StorageState;

import app.storage2.StoragePathFinder;

import listener.ClearClickListener;
import listener.CancelClickListener;
import listeners.PermissionClickListener;

import settings.AppPreferences;

import volumes.StorageVolumes;

public class StorageCheckPresenter extends StatePresenter {
    /**
     * Shown with the uninstall-deletion warning.
     */
    public View.OnClickListener filesDeletedListener = new CancelClickListener(this);
    /**
     * Supplies the path to check, and it is read again for each condition.
     */
    public PathProvider pathProvider;
    public PermissionChecker permissionChecker;
    public View.OnClickListener permissionListener = new PermissionClickListener(this);
    public View.OnClickListener sdCardRootListener = new ClearClickListener(this);

    public interface PathProvider {
        String get();
    }

    public StorageCheckPresenter(PathProvider pathProvider2, FrameLayout frameLayout) {
        super(frameLayout);
        this.pathProvider = pathProvider2;
        // Built from the application instance, not the frame's context.
        this.permissionChecker = new PermissionChecker(MyApplication.getInstance());
    }

    @Override
    public void updateState() {
        if (StorageState.isUnavailable()) {
            // Uses a fresh ClearClickListener here instead of the shared sdCardRootListener field.
            showWarning(R.string.storageNotMountedMsg, new ClearClickListener((StatePresenter) this));
            return;
        }
        String path = this.pathProvider.get();
        boolean dismissed = false;
        File file = new File(path);
        // With no dismissals stored, the default empty set skips the loop, and the warning depends
        // on the external-storage check alone.
        Iterator<String> it = AppPreferences.preferences.getStringSet("cancelledDeleteFilesMsgLocations", new HashSet()).iterator();
        // Skip the warning if the user dismissed it for this location or a parent of it
        while (true) {
            if (!it.hasNext()) {
                break;
            } else if (PathUtils.getRelativePath(file, new File(it.next())) != null) {
                dismissed = true;
                break;
            }
        }
        if (!dismissed && ((StoragePathFinder) StorageVolumes.getInstance().pathFilter).isInExternalStorage(path)) {
            showWarning(R.string.filesDeletedOnAppUninstallMsg, this.filesDeletedListener);
        } else if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 30 && !this.permissionChecker.hasStoragePermission() && !AppPreferences.preferences.getBoolean("cancelledStoragePermissionMsg", false) && StorageVolumes.getInstance().needsStoragePermission(this.pathProvider.get())) {
            showWarning(R.string.storagePermissionNeededMsg, this.permissionListener);
        } else if (!AppPreferences.preferences.getBoolean("cancelledSdCardNeedsRootMsg", false) && this.permissionChecker.hasStoragePermission() && !new File(this.pathProvider.get()).canWrite() && StorageVolumes.getInstance().isOnSdCard(this.pathProvider.get())) {
            showWarning(R.string.sdCardNeedsRoot, this.sdCardRootListener);
        } else {
            hide();
        }
    }
}
