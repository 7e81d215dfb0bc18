/*
 * Mirrors the click listener's mode switch on dismissal, but every mode does the same thing:
 * whether the mode is 0, 1 or anything else, it only checks that the stored callback is non-null,
 * so a null callback throws NullPointerException when the dialog is dismissed.
 */
package adblock;

import android.content.DialogInterface;

import java.util.Objects;

import dialogs.ConfirmDialog;

public final class DialogDismissListener
        implements DialogInterface.OnDismissListener
{
    public final int mode;
    public final ConfirmDialog.Callback callback;

    public DialogDismissListener(ConfirmDialog.Callback callback, int mode)
    {
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface)
    {
        switch (this.mode)
        {
            case 0:
                Objects.requireNonNull(this.callback);
                break;
            case 1:
                Objects.requireNonNull(this.callback);
                break;
            default:
                Objects.requireNonNull(this.callback);
        }
    }
}
