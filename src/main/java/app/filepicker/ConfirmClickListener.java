/*
 * Routes a dialog button click to one of two targets fixed by the constructor. Kind 0 asks the
 * file picker's create listener to create the named file, and kind 1 grants a WebView geolocation
 * request for the origin held in path and retains that grant. onClick casts target back by kind,
 * so kind and target type must match.
 */
package app.filepicker;

import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final Object target;
    public final String path;

    public ConfirmClickListener(FilePickerDialog.CreateFileClickListener target, String path) {
        kind = 0;
        this.target = target;
        this.path = path;
    }

    public ConfirmClickListener(GeolocationPermissions.Callback target, String path) {
        kind = 1;
        this.target = target;
        this.path = path;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                ((FilePickerDialog.CreateFileClickListener) target).createFile(this.path);
                return;
            default:
                ((GeolocationPermissions.Callback) target).invoke(this.path, true, true);
                return;
        }
    }
}
