package app.pinlock;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import app.prefs2.PrefsReader;

import whitelistui.WhiteListClickListener;

import common.MpegDashPlaylistIdSerializer;

import download.InputValidator;

import filterlistui.FilterListManageClickListener;

import com.google.android.material.textfield.TextInputLayout;

import dialogs.InputDialog;

import java.util.Objects;

import valnonix.apps.vd.R;
import valnonix.apps.vd.activity.PinEnterActivity;

/**
 * Positive-button handler for the three dialog modes. The dialog is dismissed only when input
 * passes; otherwise it stays open with an error shown.
 */
public final class DialogClickHandler implements View.OnClickListener {
    // 0: recovery question setup, 1: password recovery, 2: input dialog
    public final int mode;
    public final Object owner;
    public final EditText answerInput;
    public final TextInputLayout answerLayout;
    public final Object selector;
    public final DialogInterface dialog;

    /**
     * Mode 0 only: selector must be a Spinner.
     */
    public DialogClickHandler(Activity activity, EditText answerInput2, TextInputLayout answerLayout2, Spinner spinner, DialogInterface dialog2) {
        this.mode = 0;
        this.owner = activity;
        this.answerInput = answerInput2;
        this.answerLayout = answerLayout2;
        this.selector = spinner;
        this.dialog = dialog2;
    }

    /**
     * Mode 1 only: selector must be a PasswordRecoveryListener.
     */
    public DialogClickHandler(Activity activity, EditText answerInput2, TextInputLayout answerLayout2, PasswordRecoveryListener recoveryListener, DialogInterface dialog2) {
        this.mode = 1;
        this.owner = activity;
        this.answerInput = answerInput2;
        this.answerLayout = answerLayout2;
        this.selector = recoveryListener;
        this.dialog = dialog2;
    }

    /**
     * Mode 2 only: owner must be an InputDialog.OnInputListener.
     */
    public DialogClickHandler(TextInputLayout textInputLayout, EditText answerInput2, InputDialog.OnInputListener inputListener, EditText editText, DialogInterface dialog2) {
        this.mode = 2;
        this.answerLayout = textInputLayout;
        this.answerInput = answerInput2;
        this.owner = inputListener;
        this.selector = editText;
        this.dialog = dialog2;
    }

    public final void onClick(View v) {
        switch (this.mode) {
            case 0:
                Activity activity = (Activity) this.owner;
                EditText answerInput2 = this.answerInput;
                TextInputLayout answerLayout2 = this.answerLayout;
                Spinner spinner = (Spinner) this.selector;
                DialogInterface dialogInterface = this.dialog;
                String answer = MpegDashPlaylistIdSerializer.getRequiredText(activity, answerInput2, answerLayout2, R.string.pinLockRecoveryQuestionDialogNoAnswerErrorMsg);
                // A null answer leaves the dialog open and saves nothing.
                if (answer != null) {
                    int selectedItemPosition = spinner.getSelectedItemPosition();
                    PrefsReader prefsReader = PinLockSettings.settings;
                    Objects.requireNonNull(prefsReader);
                    // The question index is stored as a string, so readers must parse it back,
                    // e.g. position 2 is stored as "2".
                    String num = Integer.toString(selectedItemPosition);
                    SharedPreferences.Editor edit = prefsReader.prefs.edit();
                    edit.putString("pinLockSelectedRecoveryQuestion", num);
                    edit.apply();
                    PrefsReader prefsReader2 = PinLockSettings.settings;
                    // A separate apply, so the question index and the answer are not written as
                    // one atomic change.
                    edit = prefsReader2.prefs.edit();
                    edit.putString("pinLockRecoveryQuestionAnswer", answer);
                    edit.apply();
                    dialogInterface.dismiss();
                }
                return;
            case 1:
                Activity activity2 = (Activity) this.owner;
                EditText answerInput3 = this.answerInput;
                TextInputLayout answerLayout3 = this.answerLayout;
                PasswordRecoveryListener recoveryListener = (PasswordRecoveryListener) this.selector;
                DialogInterface dialogInterface2 = this.dialog;
                String answer2 = MpegDashPlaylistIdSerializer.getRequiredText(activity2, answerInput3, answerLayout3, R.string.pinLockPasswordRecoveryDialogNoAnswerErrorMsg);
                if (answer2 != null) {
                    // Exact, case-sensitive match against the saved answer.
                    if (!PinLockSettings.settings.getString("pinLockRecoveryQuestionAnswer", "").equals(answer2)) {
                        answerLayout3.setError(activity2.getString(R.string.pinLockPasswordRecoveryDialogBadAnswerErrorMsg));
                    } else {
                        // Assumes the recovery listener is a FilterListManageClickListener whose
                        // activity is a PinEnterActivity; any other type throws
                        // ClassCastException.
                        PinEnterActivity pinEnterActivity = (PinEnterActivity) ((FilterListManageClickListener) recoveryListener).activity;
                        int i = PinEnterActivity.screenMode;
                        Objects.requireNonNull(pinEnterActivity);
                        boolean enabled = PinLockSettings.isEnabled();
                        // The PIN entry screen (mode 0) opens only while the PIN is enabled, but
                        // the dialog closes either way.
                        if (enabled) {
                            pinEnterActivity.startActivity(PinEnterActivity.createIntent(pinEnterActivity, 0));
                        }
                        dialogInterface2.dismiss();
                    }
                }
                return;
            default:
                TextInputLayout textInputLayout = this.answerLayout;
                EditText editText = this.answerInput;
                InputDialog.OnInputListener inputListener = (InputDialog.OnInputListener) this.owner;
                EditText editText2 = (EditText) this.selector;
                DialogInterface dialogInterface3 = this.dialog;
                int i2 = InputDialog.requestCode;
                // The text checked comes from answerInput, while the value passed to onInput is
                // read from the selector field.
                String text = editText.getText().toString();
                if (!InputValidator.hasError(text, new WhiteListClickListener(textInputLayout))) {
                    inputListener.onInput(editText2.getText().toString());
                    dialogInterface3.dismiss();
                }
                return;
        }
    }
}
