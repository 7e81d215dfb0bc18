/*
 * Serves three different dialog buttons with one OnClickListener. The constructor overload fixes
 * kind and target, and onClick casts target back by kind. Kind 0 finishes the file picker, kind 1
 * hands the master activity's pending action to ActivityHelper, and any other kind confirms a
 * ConfirmAction.
 */
package app.filepicker;

import android.content.DialogInterface;

import app.download.ui.ConfirmAction;

import helpers.ActivityHelper;

import messages.MessageUtils;

import valnonix.apps.vd.R;
import valnonix.apps.vd.activity.MasterActivity;

public final class DialogButtonClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final Object target;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                FilePickerDialog pickerDialog = (FilePickerDialog) target;
                FileListAdapter adapter = pickerDialog.currentAdapter();
                // Picking succeeds only when a file was toggled on in the list on top of the
                // picker's stack. The view model's labelFormatter then receives that file;
                // otherwise a message is shown and nothing is passed on.
                boolean selected = adapter.selectedFile != null;
                if (selected) {
                    pickerDialog.getViewModel().labelFormatter.onFileSelected(adapter.selectedFile);
                } else {
                    MessageUtils.showMessage(pickerDialog.getActivity(), R.string.filePickerDialogNoFileSelectedMsg);
                }
                return;
            }
            case 1: {
                MasterActivity activity = (MasterActivity) target;
                ActivityHelper.handle(activity, activity.pendingAction.get());
                return;
            }
            default:
                ((ConfirmAction) target).onConfirm();
                return;
        }
    }

    public DialogButtonClickListener(FilePickerDialog target) {
        this.kind = 0;
        this.target = target;
    }

    public DialogButtonClickListener(ConfirmAction target) {
        this.kind = 2;
        this.target = target;
    }

    public DialogButtonClickListener(MasterActivity target) {
        this.kind = 1;
        this.target = target;
    }
}
