package dialogs;

import android.app.Activity;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

/**
 * The app's dialog builder. Dialogs are not cancelable unless asked; showKeyboard opens the soft
 * keyboard with the dialog, for dialogs whose first view is a text field.
 */
public class DialogBuilder extends AlertDialog.Builder {
    public boolean cancelable;
    public boolean showKeyboard;

    public DialogBuilder(Activity activity) {
        super(activity);
    }

    @Override
    public AlertDialog create() {
        AlertDialog dialog = super.create();
        dialog.setCancelable(cancelable);
        if (showKeyboard) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        return dialog;
    }
}
