package app.filebrowser;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import concurrent.AppExecutors;

/**
 * Implementation of {@link Snackbar.Callback} which removes the deleted items
 * once the snackbar is dismissed without the undo action.
 */
public class UndoCallback extends Snackbar.Callback {

    public final FileListAdapter2.UndoBar holder;

    public UndoCallback(FileListAdapter2.UndoBar holder) {
        this.holder = holder;
    }

    @Override
    public void onDismissed(Snackbar snackbar, int reason) {
        // Only go on with the removal when undo was not pressed.
        if (DISMISS_EVENT_ACTION != reason) {
            FileListAdapter2 owner = holder.owner;

            FileListAdapter2.PendingRemovalTask task = owner.new PendingRemovalTask(new ArrayList<>(owner.deletedItems));
            task.executeOnExecutor(AppExecutors.SERIAL_EXECUTOR);
        }
    }
}
