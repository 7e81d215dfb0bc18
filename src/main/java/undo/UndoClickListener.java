package undo;

import android.view.View;

import app.filebrowser.FileListAdapter2;

/**
 * The undo action of the delete snackbar: the hidden items come back and nothing is removed.
 */
public class UndoClickListener implements View.OnClickListener {
    public final FileListAdapter2.UndoBar holder;

    public UndoClickListener(FileListAdapter2.UndoBar holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        holder.owner.deletedItems.clear();
        holder.owner.refresh();
    }
}
