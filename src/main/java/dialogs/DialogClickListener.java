/*
 * Handles the positive button of the rename and create-folder dialogs, keeping the dialog open
 * when the input is rejected. Each constructor fixes mode and stores its action and target in the
 * untyped fields payload and callback. onClick casts those fields back according to mode.
 * DialogShowListener creates one of these once the dialog is shown and attaches it to the positive
 * button.
 */
package dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import errors.InvalidNameException;

import io.archive.Download;

import java.io.File;
import java.io.IOException;

import messages.MessageUtils;

import valnonix.apps.vd.R;

import common.MpegDashPlaylistIdSerializer;

public final class DialogClickListener implements View.OnClickListener {
    public final DialogInterface dialog;
    public final EditText input;
    public final TextInputLayout layout;
    public final Object callback;
    public final Activity activity;
    public final Object payload;
    public final int mode;

    /**
     * Rename mode (0): payload holds the rename action and callback holds the download being
     * renamed.
     */
    public DialogClickListener(DialogFactory.RenameListener renameAction, EditText input, Download download, DialogInterface dialog, TextInputLayout layout, Activity activity) {
        mode = 0;
        this.payload = renameAction;
        this.input = input;
        this.callback = download;
        this.dialog = dialog;
        this.layout = layout;
        this.activity = activity;
    }

    /**
     * Create-folder mode (1): payload holds the parent folder path and callback holds the refresh
     * listener.
     */
    public DialogClickListener(Activity activity, EditText input, TextInputLayout layout, String parentFolder, DialogInterface dialog, DialogBuilderHelper.RefreshCallback listener) {
        mode = 1;
        this.activity = activity;
        this.input = input;
        this.layout = layout;
        this.payload = parentFolder;
        this.dialog = dialog;
        this.callback = listener;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                // The dialog is dismissed only after rename returns normally.
                try {
                    ((DialogFactory.RenameListener) payload).rename(input.getText().toString(), (Download) callback);
                    dialog.dismiss();
                } catch (InvalidNameException e) {
                    // An invalid name leaves the dialog open and shows the message as a field
                    // error, which the ErrorClearingWatcher set up in DialogFactory clears once
                    // the user edits.
                    layout.setError(e.getMessage());
                } catch (IOException e) {
                    // Any other I/O failure shows a generic message and closes the dialog.
                    MessageUtils.show(activity, R.string.renameUnknownError);
                    dialog.dismiss();
                }
                break;
            default:
                String name = MpegDashPlaylistIdSerializer.getRequiredText(activity, input, layout, R.string.createFolderNoNameError);
                // A null name leaves the dialog open and creates nothing.
                if (name != null) {
                    File folder = new File((String) payload, name);
                    // mkdir returns false when the folder already exists or cannot be made; the
                    // user then gets a generic error and the list is not refreshed.
                    if (!folder.mkdir()) {
                        MessageUtils.show(activity, R.string.createFolderUnknownError);
                        dialog.dismiss();
                    } else {
                        ((DialogBuilderHelper.RefreshCallback) callback).refresh();
                        dialog.dismiss();
                    }
                }
                break;
        }
    }
}
