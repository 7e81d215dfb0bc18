package dialogs;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Builds (does not show) the app's message dialogs. A negative button only dismisses.
 */
public class DialogBuilderHelper {

    public static AlertDialog buildDialog(Activity activity, int icon, int title, int message, int positive, DialogInterface.OnClickListener listener) {
        return builder(activity, icon).setTitle(title).setMessage(message).setPositiveButton(positive, listener).create();
    }

    public static AlertDialog createDialog(Activity activity, int icon, int title, int message, int positive, int negative, DialogInterface.OnClickListener listener) {
        return builder(activity, icon).setTitle(title).setMessage(message).setPositiveButton(positive, listener)
                .setNegativeButton(negative, new DialogNoOpListener()).create();
    }

    public static AlertDialog createConfirmDialog(Activity activity, int icon, String title, String message, String positive, String negative,
                                                  DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        return builder(activity, icon).setTitle(title).setMessage(message).setPositiveButton(positive, positiveListener)
                .setNegativeButton(negative, negativeListener).create();
    }

    // -1 means no icon.
    private static AlertDialog.Builder builder(Activity activity, int icon) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (icon != -1) {
            builder.setIcon(icon);
        }
        return builder;
    }

    /**
     * Does nothing: the button still closes the dialog.
     */
    public static class DialogNoOpListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    /**
     * Runs after a dialog changed what a screen shows (a created folder), so the screen reloads.
     */
    public abstract static class RefreshCallback {
        public abstract void refresh();
    }
}
