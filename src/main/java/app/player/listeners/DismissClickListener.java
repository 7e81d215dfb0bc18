/*
 * Dialog button listener that dismisses its dialog whatever button was pressed; holding no state,
 * it is shared through INSTANCE.
 */
package app.player.listeners;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public static final DismissClickListener INSTANCE = new DismissClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
