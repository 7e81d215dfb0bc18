/*
 * Installs the save handler on a dialog's positive button once the dialog is shown, because
 * AlertDialog only creates its buttons at that point. The two constructors mirror those of
 * DialogSaveClickListener: mode 1 takes a bookmark record and its callback, and mode 0 takes a
 * default subscription name and URL. onShow passes the same fields on to the matching constructor.
 * Because the button's own click listener is replaced, the handler decides when to dismiss, so the
 * dialog stays open while a field is missing.
 */
package adblock;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import model.Record;
import dialogs.ConfirmDialog;

public final class DialogShowListener implements DialogInterface.OnShowListener
{
    public final AlertDialog dialog;
    public final Activity activity;
    public final EditText nameInput;
    public final TextInputLayout nameLayout;
    public final EditText addressInput;
    public final TextInputLayout addressLayout;
    public final Object extraA;
    public final Object extraB;
    public final int mode;

    public DialogShowListener(AlertDialog dialog, Activity activity, EditText nameInput, TextInputLayout nameLayout, EditText addressInput, TextInputLayout addressLayout, Record r, ConfirmDialog.Callback helper)
    {
        this.mode = 1;
        this.dialog = dialog;
        this.activity = activity;
        this.nameInput = nameInput;
        this.nameLayout = nameLayout;
        this.addressInput = addressInput;
        this.addressLayout = addressLayout;
        this.extraA = r;
        this.extraB = helper;
    }

    public DialogShowListener(AlertDialog dialog, Activity activity, EditText nameInput, TextInputLayout nameLayout, EditText addressInput, TextInputLayout addressLayout, String defaultName, String defaultUrl)
    {
        this.mode = 0;
        this.dialog = dialog;
        this.activity = activity;
        this.nameInput = nameInput;
        this.nameLayout = nameLayout;
        this.addressInput = addressInput;
        this.addressLayout = addressLayout;
        this.extraA = defaultName;
        this.extraB = defaultUrl;
    }

    @Override
    public final void onShow(DialogInterface dialog)
    {
        switch (this.mode)
        {
            case 0:
            default:
                // The DialogInterface received by onShow is the one the save handler later
                // dismisses.
                this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new DialogSaveClickListener(this.activity, this.nameInput, this.nameLayout, this.addressInput, this.addressLayout, (String) this.extraA, (String) this.extraB, dialog));
                break;
            case 1:
                this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new DialogSaveClickListener(this.activity, this.nameInput, this.nameLayout, this.addressInput, this.addressLayout, (Record) this.extraA, (ConfirmDialog.Callback) this.extraB, dialog));
        }
    }
}
