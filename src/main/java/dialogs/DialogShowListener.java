/*
 * Runs when a rename or create-folder dialog is shown and installs a DialogClickListener on its
 * positive button, passing on the same data. It uses the same mode scheme as DialogClickListener:
 * mode 0 for rename and any other value for create-folder. payload and callback are untyped
 * holders that onShow casts back.
 */
package dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import io.archive.Download;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final EditText input;
    public final TextInputLayout layout;
    public final Object callback;
    public final Object payload;
    public final Activity activity;

    public final int mode;

    /**
     * Rename mode: payload is the rename action and callback is the download.
     */
    public DialogShowListener(AlertDialog dialog, DialogFactory.RenameListener renameAction, EditText input, Download download, TextInputLayout layout, Activity activity) {
        mode = 0;
        this.dialog = dialog;
        this.payload = renameAction;
        this.input = input;
        this.callback = download;
        this.layout = layout;
        this.activity = activity;
    }

    /**
     * Create-folder mode: payload is the parent folder path and callback is the refresh listener.
     */
    public DialogShowListener(AlertDialog dialog, Activity activity, EditText input, TextInputLayout layout, String parentFolder, DialogBuilderHelper.RefreshCallback listener) {
        mode = 1;
        this.dialog = dialog;
        this.activity = activity;
        this.input = input;
        this.layout = layout;
        this.payload = parentFolder;
        this.callback = listener;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        switch (mode) {
            case 0:
                // The click listener later dismisses the dialogInterface passed to onShow, not the
                // stored dialog field.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new DialogClickListener((DialogFactory.RenameListener) payload,
                        input, (Download) callback, dialogInterface, layout, activity));
                break;
            default:
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new DialogClickListener(activity,
                        input, layout, (String) payload, dialogInterface, (DialogBuilderHelper.RefreshCallback) callback));
                break;
        }
    }
}
