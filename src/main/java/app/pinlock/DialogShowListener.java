/*
 * Installs the positive-button click handler only after the AlertDialog is shown, because
 * AlertDialog creates its buttons at show time. The mode and the arguments each constructor takes
 * match DialogClickHandler's three modes. Each onShow branch forwards them to the matching
 * DialogClickHandler constructor. Any later click then runs that handler rather than the dialog's
 * default button action.
 */
package app.pinlock;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import dialogs.InputDialog;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    // 0: recovery question setup, 1: password recovery, 2: input dialog
    public final int mode;
    /**
     * The dialog whose button is looked up; the handler receives the DialogInterface passed to
     * onShow instead.
     */
    public final AlertDialog dialog;
    /**
     * The Activity in modes 0 and 1, or the input listener in mode 2.
     */
    public final Object owner;
    public final EditText answerInput;
    public final TextInputLayout answerLayout;
    /**
     * The Spinner in mode 0, the recovery listener in mode 1, or the value EditText in mode 2.
     */
    public final Object selector;

    public DialogShowListener(AlertDialog dialog, Activity activity, EditText answerInput, TextInputLayout answerLayout, Spinner spinner) {
        this.mode = 0;
        this.dialog = dialog;
        this.owner = activity;
        this.answerInput = answerInput;
        this.answerLayout = answerLayout;
        this.selector = spinner;
    }

    /**
     * Builds a new DialogClickHandler each time the dialog is shown and casts owner and selector
     * back to the types the mode set.
     */
    public final void onShow(DialogInterface dialog) {
        switch (this.mode) {
            case 0:
                // Replacing the positive button's listener skips the default dismiss, so
                // DialogClickHandler must dismiss by itself.
                this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new DialogClickHandler((Activity) this.owner, this.answerInput, this.answerLayout, (Spinner) this.selector, dialog));
                return;
            case 1:
                // For mode 1, the owner must be an Activity and the selector a
                // PasswordRecoveryListener.
                this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new DialogClickHandler((Activity) this.owner, this.answerInput, this.answerLayout, (PasswordRecoveryListener) this.selector, dialog));
                return;
            default:
                // Mode 2 passes the layout first, matching DialogClickHandler's input-dialog
                // constructor.
                this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new DialogClickHandler(this.answerLayout, this.answerInput, (InputDialog.OnInputListener) this.owner, (EditText) this.selector, dialog));
                return;
        }
    }

    public DialogShowListener(AlertDialog dialog, Activity activity, EditText answerInput, TextInputLayout answerLayout, PasswordRecoveryListener recoveryListener) {
        this.mode = 1;
        this.dialog = dialog;
        this.owner = activity;
        this.answerInput = answerInput;
        this.answerLayout = answerLayout;
        this.selector = recoveryListener;
    }

    /**
     * Its layout-then-input order matches the mode 2 constructor of DialogClickHandler.
     */
    public DialogShowListener(AlertDialog dialog, TextInputLayout answerLayout, EditText answerInput, InputDialog.OnInputListener inputListener, EditText editText) {
        this.mode = 2;
        this.dialog = dialog;
        this.answerLayout = answerLayout;
        this.answerInput = answerInput;
        this.owner = inputListener;
        this.selector = editText;
    }
}
