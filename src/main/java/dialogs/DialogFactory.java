/*
 * Builds the rename, create-folder and sort-order dialogs. The rename and create-folder dialogs
 * share the dialog_rename layout and register no-op button listeners with the builder. Once such a
 * dialog is shown, a DialogShowListener puts a DialogClickListener on the positive button, which
 * can keep the dialog open when the input is rejected. The sort dialog is a single-choice list: a
 * tapped row is saved in the same preferences SortPrefs reads, and the change is reported through
 * SortCallback. RenameListener and SortCallback are the hooks that callers supply.
 */
package dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.ui.drawable.ErrorClearingWatcher;

import com.google.android.material.textfield.TextInputLayout;

import errors.InvalidNameException;

import io.archive.Download;
import io.files.PathUtils;

import java.io.IOException;

import valnonix.apps.vd.R;

import app.pinlock.PreferenceUtil;

import sorting.SortOrder;

public class DialogFactory {
    public static AlertDialog createRenameDialog(Activity activity, Download download, RenameListener renameAction) {
        DialogBuilder builder = new DialogBuilder(activity);
        View renameView = LayoutInflater.from(activity).inflate(R.layout.dialog_rename, null);
        TextInputLayout layout = renameView.findViewById(R.id.nameInputLayout);
        EditText renameEdit = layout.findViewById(R.id.name);
        // Clears a reported name error as soon as the user edits the field.
        renameEdit.addTextChangedListener(new ErrorClearingWatcher(layout));
        // Folders start with an empty field. For files, the field is filled by appendExtension
        // with an empty base and the current name's extension, or left empty when the name has no
        // extension.
        if (!download.isFolder()) {
            String name = download.getName();
            if (PathUtils.hasExtension(name)) {
                String extension = PathUtils.getExtension(name);
                renameEdit.setText(PathUtils.appendExtension("", extension));
            } else {
                renameEdit.setText("");
            }
        }
        builder.setTitle(R.string.renameDialogTitle);
        // Asks the builder to bring up the keyboard together with the dialog.
        builder.showKeyboard = true;
        builder.setView(renameView);
        builder.setPositiveButton(R.string.renameButton, new DialogBuilderHelper.DialogNoOpListener());
        builder.setNegativeButton(R.string.cancelButton, new DialogBuilderHelper.DialogNoOpListener());
        AlertDialog dialog = builder.create();
        // The positive button exists only once the dialog is shown, so its real handler is
        // attached in the show listener rather than here.
        dialog.setOnShowListener(new DialogShowListener(dialog, renameAction, renameEdit, download, layout, activity));
        return dialog;
    }

    /**
     * Asks for a folder name and creates it in parentFolder; the same field layout as rename.
     */
    public static AlertDialog createFolderDialog(Activity activity, String parentFolder, DialogBuilderHelper.RefreshCallback listener) {
        DialogBuilder builder = new DialogBuilder(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_rename, null);
        TextInputLayout layout = view.findViewById(R.id.nameInputLayout);
        EditText nameEdit = layout.findViewById(R.id.name);
        nameEdit.addTextChangedListener(new ErrorClearingWatcher(layout));
        builder.setTitle(R.string.createFolderDialogTitle);
        builder.showKeyboard = true;
        builder.setView(view);
        builder.setPositiveButton(R.string.createFolderButton, new DialogBuilderHelper.DialogNoOpListener());
        builder.setNegativeButton(R.string.cancelButton, new DialogBuilderHelper.DialogNoOpListener());
        AlertDialog dialog = builder.create();
        // Uses the same two-step wiring as rename, through the create-folder constructor.
        dialog.setOnShowListener(new DialogShowListener(dialog, activity, nameEdit, layout, parentFolder, listener));
        return dialog;
    }

    public static AlertDialog createSortDialog(Activity activity, SortCallback listener) {
        DialogBuilder builder = new DialogBuilder(activity);
        builder.setTitle(R.string.fileSortDialogTitle);
        CharSequence[] options = new CharSequence[] {
                activity.getString(R.string.fileSortDialogDefaultSort),
                activity.getString(R.string.fileSortDialogNameSortAsc),
                activity.getString(R.string.fileSortDialogNameSortDesc),
                activity.getString(R.string.fileSortDialogDateSortAsc),
                activity.getString(R.string.fileSortDialogDateSortDesc),
                activity.getString(R.string.fileSortDialogSizeSortAsc),
                activity.getString(R.string.fileSortDialogSizeSortDesc)
        };

        // The saved order's index picks the pre-checked row, so the order of the options array
        // must match the SortOrder index values.
        SortOrder sortOrder = SortPrefs.getSortOrder();
        int checkedItem = sortOrder.index;
        SortClickListener clickListener = new SortClickListener(listener);
        // A single-choice list whose click invokes clickListener.
        builder.setSingleChoiceItems(options, checkedItem, clickListener);

        // The only button is labelled cancel and does nothing itself; the user chooses an order by
        // tapping a row.
        builder.setPositiveButton(R.string.cancelButton, new DialogBuilderHelper.DialogNoOpListener());
        return builder.create();
    }

    /**
     * Maps the tapped row back to a SortOrder, saves it and notifies the callback.
     */
    public static class SortClickListener implements DialogInterface.OnClickListener {
        public SortCallback listener;

        public SortClickListener(SortCallback listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            SortOrder oldSortOrder = SortPrefs.getSortOrder();
            // A row index that matches no SortOrder falls back to DEFAULT.
            SortOrder newSortOrder = SortOrder.DEFAULT;

            for (SortOrder order : SortOrder.values()) {
                if (order.index == which) {
                    newSortOrder = order;
                    break;
                }
            }

            // Tapping the order that is already saved only dismisses the dialog: nothing is
            // written and the callback is not called.
            if (oldSortOrder != newSortOrder) {
                // Stores the enum name under the same key that SortPrefs.getSortOrder parses with
                // valueOf.
                PreferenceUtil.putStringPref(SortPrefs.settings.prefs, "fileSortOrder", newSortOrder.name());
                listener.onSortOrderChanged(newSortOrder);
            }

            dialog.dismiss();
        }
    }

    public interface SortCallback {
        void onSortOrderChanged(SortOrder sortOrder);
    }

    public interface RenameListener {
        /**
         * An InvalidNameException keeps the dialog open with a field error, while an IOException
         * closes it with a generic message, as handled in DialogClickListener.
         */
        void rename(String newName, Download oldNameDownload) throws InvalidNameException, IOException;
    }
}
