/*
 * Clears a TextInputLayout's error on every text change, so a validation error disappears as soon
 * as the user edits the field.
 */
package app.ui.drawable;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputLayout;

public class ErrorClearingWatcher implements TextWatcher {
    public TextInputLayout target;

    public void afterTextChanged(Editable editable) {
    }

    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    public ErrorClearingWatcher(TextInputLayout textInputLayout) {
        this.target = textInputLayout;
    }

    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        this.target.setError(null);
        // Turning error display off also removes the space reserved for the error text under the
        // field.
        this.target.setErrorEnabled(false);
    }
}
