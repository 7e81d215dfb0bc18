/*
 * A dialog button listener whose behaviour is chosen by a mode number. Mode 0 forwards the click
 * to the confirm callback, and any other mode only checks that the callback is non-null. The
 * pressed button index is ignored.
 */
package adblock;

import android.content.DialogInterface;

import java.util.Objects;

import dialogs.ConfirmDialog;

public final class DialogClickListener
        implements DialogInterface.OnClickListener
{
    public final int mode;
    public final ConfirmDialog.Callback context;

    public DialogClickListener(ConfirmDialog.Callback callback, int mode)
    {
        this.mode = mode;
        this.context = callback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n)
    {
        switch (this.mode)
        {
            case 0:
                this.context.onConfirm();
                break;
            default:
                Objects.requireNonNull(this.context);
        }
    }
}
