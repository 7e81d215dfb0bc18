/*
 * When the undo snackbar is dismissed any way other than through its action, a copy of the
 * adapter's excluded downloads goes to an ExcludedItemsRemover on the serial executor.
 */
package app.filebrowser;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import io.archive.Download;
import concurrent.AppExecutors;

public class FileListUndoCallback extends Snackbar.Callback {
    public final FileListAdapter.SnackbarHolder holder;

    public FileListUndoCallback(FileListAdapter.SnackbarHolder snackbarHolder) {
        this.holder = snackbarHolder;
    }

    @Override
    public void onDismissed(Snackbar transientBottomBar, int event) {
        // 1: dismissed through the snackbar action
        if (event != 1) {
            // cleanup
            FileListAdapter adapter= holder.owner;

            // A snapshot, because the task's onFinished removes entries from the live set.
            List<Download> downloads = new ArrayList<>(adapter.excludedFiles);
            FileListAdapter.ExcludedItemsRemover task = adapter.new ExcludedItemsRemover(downloads);

            task.executeOnExecutor(AppExecutors.SERIAL_EXECUTOR, new Void[0]);
        }
    }
}
