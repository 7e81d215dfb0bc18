/*
 * Handles the positive-button click for three dialogs, and the mode chosen by the constructor
 * decides which one. Mode 0 stores the chosen recovery question and its answer in the pin-lock
 * preferences. Mode 1 compares a given answer with the stored one and, on a match, opens the PIN
 * screen if the lock is on. Mode 2 validates text and hands a value to an input listener. Each
 * mode dismisses the dialog only on success, so a missing or wrong input leaves it open. The
 * fields owner and selector are typed Object and are cast back to the type the mode expects.
 */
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

public final class DialogClickHandler implements View.OnClickListener {
    // 0: recovery question setup, 1: password recovery, 2: input dialog
    public final int mode;
    /**
     * The Activity in modes 0 and 1, or the InputDialog.OnInputListener in mode 2.
     */
    public final Object owner;
    /**
     * The field whose text is checked in every mode; in mode 2 this is the validated field, not
     * the one whose value is delivered.
     */
    public final EditText answerInput;
    public final TextInputLayout answerLayout;
    /**
     * The Spinner in mode 0, the PasswordRecoveryListener in mode 1, or the EditText whose text is
     * delivered in mode 2.
     */
    public final Object selector;
    public final DialogInterface dialog;

    public DialogClickHandler(Activity activity, EditText answerInput, TextInputLayout answerLayout, Spinner spinner, DialogInterface dialog) {
        this.mode = 0;
        this.owner = activity;
        this.answerInput = answerInput;
        this.answerLayout = answerLayout;
        this.selector = spinner;
        this.dialog = dialog;
    }

    public DialogClickHandler(Activity activity, EditText answerInput, TextInputLayout answerLayout, PasswordRecoveryListener recoveryListener, DialogInterface dialog) {
        this.mode = 1;
        this.owner = activity;
        this.answerInput = answerInput;
        this.answerLayout = answerLayout;
        this.selector = recoveryListener;
        this.dialog = dialog;
    }

    /**
     * Its parameter order differs from the other two constructors, with the layout first, and
     * DialogShowListener's mode 2 calls it in this order.
     */
    public DialogClickHandler(TextInputLayout answerLayout, EditText answerInput, InputDialog.OnInputListener inputListener, EditText editText, DialogInterface dialog) {
        this.mode = 2;
        this.answerLayout = answerLayout;
        this.answerInput = answerInput;
        this.owner = inputListener;
        this.selector = editText;
        this.dialog = dialog;
    }

    public final void onClick(View v) {
        switch (this.mode) {
            case 0:
                Activity activity = (Activity) this.owner;
                Spinner spinner = (Spinner) this.selector;
                // getRequiredText is passed the no-answer message; a null result stops the step
                // here and leaves the dialog open.
                String answer = MpegDashPlaylistIdSerializer.getRequiredText(activity, answerInput, answerLayout, R.string.pinLockRecoveryQuestionDialogNoAnswerErrorMsg);
                if (answer != null) {
                    int selectedItemPosition = spinner.getSelectedItemPosition();
                    PrefsReader prefsReader = PinLockSettings.settings;
                    Objects.requireNonNull(prefsReader);
                    // The question is stored as its spinner position in text form, so the third
                    // item is saved as "2".
                    String num = Integer.toString(selectedItemPosition);
                    SharedPreferences.Editor edit = prefsReader.prefs.edit();
                    edit.putString("pinLockSelectedRecoveryQuestion", num);
                    edit.apply();
                    edit = prefsReader.prefs.edit();
                    edit.putString("pinLockRecoveryQuestionAnswer", answer);
                    edit.apply();
                    dialog.dismiss();
                }
                return;
            case 1:
                Activity recoveryActivity = (Activity) this.owner;
                PasswordRecoveryListener recoveryListener = (PasswordRecoveryListener) this.selector;
                String givenAnswer = MpegDashPlaylistIdSerializer.getRequiredText(recoveryActivity, answerInput, answerLayout, R.string.pinLockPasswordRecoveryDialogNoAnswerErrorMsg);
                if (givenAnswer != null) {
                    // Exact, case-sensitive string match against the answer saved by mode 0; a
                    // mismatch sets the bad-answer error on the layout and keeps the dialog open.
                    if (!PinLockSettings.settings.getString("pinLockRecoveryQuestionAnswer", "").equals(givenAnswer)) {
                        answerLayout.setError(recoveryActivity.getString(R.string.pinLockPasswordRecoveryDialogBadAnswerErrorMsg));
                    } else {
                        // The recovery listener must be a FilterListManageClickListener whose
                        // activity is a PinEnterActivity, or this cast throws ClassCastException.
                        PinEnterActivity pinEnterActivity = (PinEnterActivity) ((FilterListManageClickListener) recoveryListener).activity;
                        Objects.requireNonNull(pinEnterActivity);
                        boolean enabled = PinLockSettings.isEnabled();
                        if (enabled) {
                            pinEnterActivity.startActivity(PinEnterActivity.createIntent(pinEnterActivity, 0));
                        }
                        // This runs after a correct answer even when the lock is off and no
                        // activity was started.
                        dialog.dismiss();
                    }
                }
                return;
            default:
                InputDialog.OnInputListener inputListener = (InputDialog.OnInputListener) this.owner;
                EditText valueInput = (EditText) this.selector;
                String text = answerInput.getText().toString();
                // The value is passed on only when InputValidator finds no error in answerInput's
                // text; the layout is handed to it inside a WhiteListClickListener.
                if (!InputValidator.hasError(text, new WhiteListClickListener(answerLayout))) {
                    inputListener.onInput(valueInput.getText().toString());
                    dialog.dismiss();
                }
                return;
        }
    }
}
