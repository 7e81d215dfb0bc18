/*
 * Forwards a dialog button press to the owning CustomChromeClient by handing the stored Message to
 * onDialogConfirmed.
 */
package app.browser2;

import android.content.DialogInterface;
import android.os.Message;

public final class DialogClickListener
    implements DialogInterface.OnClickListener
{
    public final CustomChromeClient owner;
    public final Message message;


    public DialogClickListener(CustomChromeClient owner, Message message) {
        this.owner = owner;
        this.message = message;
    }


    @Override
    public final void onClick(DialogInterface di, int which) {
        // The which argument is ignored, so every button of the dialog has the same effect.
        this.owner.onDialogConfirmed(this.message);
    }
}
