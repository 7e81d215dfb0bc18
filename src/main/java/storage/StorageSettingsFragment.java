/*
 * A permission slide for the download folder. It shows the current download directory as its
 * auxiliary text, supplies the media scanner and a path-picker task, and on fallback moves the
 * download folder to the default album path. PathPickerCallbacks reuses the fragment's permission
 * helper, creating it on first use, and writes status messages into the same auxiliary text view.
 */
package storage;

import android.content.Context;
import android.view.View;

import app.permission.PermissionRequester;

import progress.ProgressMonitor;

import filetransfer.FileBatchProcessor;

import intro.PermissionSlideFragment;

import io.files.PathUtils;

import java.io.File;
import java.util.List;

import media.MediaScanner;

import valnonix.apps.vd.application.MyApplication;

import picker.PathPickerCallbacksBase;

import settings.AppPreferences;

import scan.ScanLauncher;

import strings.AppTextProvider;

import utils.CommonUtils;

public class StorageSettingsFragment extends PermissionSlideFragment {
    public static final int defaultMode = 0;

    @Override
    public String getAuxDescription() {
        return AppPreferences.getDownloadDir();
    }

    @Override
    public MediaScanner getTarget() {
        return MyApplication.getInstance().getMediaScanner();
    }

    @Override
    public ScanLauncher.PendingAction createTask() {
        return new PathPickerCallbacks();
    }

    @Override
    public boolean shouldOverwrite() {
        return true;
    }

    @Override
    public void onFallback() {
        String oldPath = AppPreferences.getDownloadDir();
        String newPath = CommonUtils.getDefaultAlbumPath();

        // Returns early when the download folder is already the default path, so the move runs
        // only on an actual change.
        if (oldPath.equals(newPath)) return;
        AppPreferences.setDownloadDir(newPath);
        showAuxText(newPath);
        Context context = getContext();
        MediaScanner mediaScanner = MyApplication.getInstance().getMediaScanner();
        // Read before the move, so the new folder is scanned only when media scanning is turned
        // on.
        boolean keepMedia = AppPreferences.isMediaScanEnabled();

        if (!oldPath.equals(newPath)) {
            FileBatchProcessor processor = new FileBatchProcessor(new AppTextProvider(context, 9));
            File target = new File(newPath);
            // Creates the target and any missing parent folders before the batch copies into it.
            target.mkdirs();
            List<File> sourceFiles = PathUtils.listFiles(oldPath);
            processor.clearLists();
            processor.files.addAll(sourceFiles);
            processor.execute(target, new ProgressMonitor(2));
            // File.delete removes only an empty directory, so the old folder stays in place if any
            // file remains in it.
            new File(oldPath).delete();
        }

        if (keepMedia) mediaScanner.scanPath(newPath);
        // The old path is removed from the media store whether or not scanning is turned on.
        mediaScanner.removeFromMediaStore(oldPath);
    }

    public class PathPickerCallbacks extends PathPickerCallbacksBase {
        public PathPickerCallbacks() {
            // Creates the permission helper on first use and stores it on the fragment, so later
            // instances share it.
            super(permissionHelper != null ? permissionHelper : (permissionHelper = new PermissionRequester(getActivity())));
        }

        @Override
        public Context getHostContext() {
            return getContext();
        }

        @Override
        public void showStatus(String status) {
            // Status text replaces the download path in the auxiliary view and makes the view
            // visible.
            auxDescriptionView.setText(status);
            auxDescriptionView.setVisibility(View.VISIBLE);
        }
    }
}
