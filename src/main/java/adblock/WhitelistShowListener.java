/*
 * When the dialog is shown, replaces its positive button's listener with a
 * WhitelistAddClickListener. That handler dismisses the dialog only after a valid host has been
 * added, instead of the dialog closing on every press.
 */
package adblock;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

public final class WhitelistShowListener implements DialogInterface.OnShowListener
{
    public final AlertDialog dialog;
    public final EditText hostInput;
    public final TextInputLayout hostLayout;
    public final HostAddCallback helper;

    public WhitelistShowListener(AlertDialog dialog, EditText hostInput, TextInputLayout hostLayout, HostAddCallback helper)
    {
        this.dialog = dialog;
        this.hostInput = hostInput;
        this.hostLayout = hostLayout;
        this.helper = helper;
    }

    @Override
    public final void onShow(DialogInterface dialog)
    {
        this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new WhitelistAddClickListener(this.hostInput, this.hostLayout, this.helper, dialog));
    }
}
