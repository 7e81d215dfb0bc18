/*
 * resume builds a single-choice dialog from the storage path finder's candidate folders, with the
 * current download folder preselected. A tap calls onClick, which dismisses the dialog and passes
 * the chosen path to moveDownloads. moveDownloads saves the new folder, creates it, hands the old
 * folder's listing to a FileBatchProcessor, updates the media store and then reports the new path
 * through showStatus. Subclasses supply the dialog's context and the status display.
 */
package picker;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.List;

import app.permission.PermissionRequester;
import app.storage2.StoragePathFinder;
import filetransfer.FileBatchProcessor;
import io.files.PathUtils;
import media.MediaScanner;
import progress.ProgressMonitor;
import scan.ScanLauncher;
import settings.AppPreferences;
import strings.AppTextProvider;
import valnonix.apps.vd.R;
import valnonix.apps.vd.application.MyApplication;
import volumes.StorageVolumes;

/**
 * Lets the user pick the download folder among the storage's folders, then moves the downloads
 * there.
 */
public abstract class PathPickerCallbacksBase implements ScanLauncher.PendingAction, DialogInterface.OnClickListener {
    public PermissionRequester permissionRequester;
    /**
     * Filled by resume and indexed by onClick's which, so both must use the same array.
     */
    public String[] paths;

    public PathPickerCallbacksBase(PermissionRequester permissionRequester) {
        this.permissionRequester = permissionRequester;
    }

    public abstract Context getHostContext();

    public abstract void showStatus(String status);

    @Override
    public void resume() {
        // indexOf gives -1 when the saved folder is not a candidate, and the dialog then opens
        // with no entry checked.
        List<String> candidates = ((StoragePathFinder) StorageVolumes.getInstance().pathFilter).candidatePaths;
        paths = candidates.toArray(new String[0]);
        new AlertDialog.Builder(getHostContext())
                .setTitle(R.string.downloadFolderPickerTitle)
                .setSingleChoiceItems(paths, candidates.indexOf(AppPreferences.getDownloadDir()), this)
                .setNegativeButton(R.string.filePickerDialogNegativeButton, null)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        moveDownloads(paths[which]);
    }

    /** Saves the new folder and moves the old folder's files into it. */
    public final void moveDownloads(String newPath) {
        String oldPath = AppPreferences.getDownloadDir();
        // Picking the folder already in use returns early: nothing is saved, moved or scanned.
        if (oldPath.equals(newPath)) return;
        // The new folder is saved before any file is moved, so the setting already names it while
        // the move runs.
        AppPreferences.setDownloadDir(newPath);
        File target = new File(newPath);
        target.mkdirs();
        FileBatchProcessor processor = new FileBatchProcessor(new AppTextProvider(getHostContext(), 9));
        processor.directories.addAll(PathUtils.listFiles(oldPath));
        processor.execute(target, new ProgressMonitor(2));
        MediaScanner scanner = MyApplication.getInstance().getMediaScanner();
        // The old folder's entries leave the media store every time; the new folder is scanned
        // only when media scanning is enabled.
        scanner.removeFromMediaStore(oldPath);
        if (AppPreferences.isMediaScanEnabled()) scanner.scanPath(newPath);
        showStatus(newPath);
    }
}
