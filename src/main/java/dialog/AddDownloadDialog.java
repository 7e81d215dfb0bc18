/*
 * Builds an alert dialog with an address field and a name field, both filled in from the given
 * request, and registers itself as the handler of the dialog's start button. When the user
 * confirms, it reads the two fields and works out a name from the address if the name is empty. It
 * then starts the download service with a new request that combines the typed address with the
 * original request.
 */
package dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.download.service.DownloadServiceController;
import download.FileNameUtils;
import valnonix.apps.libcommon.http.HttpRequest;
import valnonix.apps.vd.R;

/**
 * Asks for the address and the file name of a new download and hands it to the download service.
 */
public class AddDownloadDialog implements DialogInterface.OnClickListener {
    /**
     * This is the request the dialog opened with: its address fills the address field, and it is
     * passed along with the typed address when the download starts.
     */
    public final HttpRequest request;
    public EditText urlField;
    public EditText nameField;

    public AddDownloadDialog(HttpRequest request) {
        this.request = request;
    }

    public static AlertDialog create(Activity activity, HttpRequest request) {
        AddDownloadDialog listener = new AddDownloadDialog(request);
        View view = activity.getLayoutInflater().inflate(R.layout.add_download_dialog, null);
        listener.urlField = view.findViewById(R.id.addDownloadUrl);
        listener.nameField = view.findViewById(R.id.addDownloadName);
        listener.urlField.setText(request.getUrl());
        // A file name is suggested only when there is an address to take it from; otherwise the
        // name field stays empty.
        if (!request.getUrl().isEmpty()) {
            listener.nameField.setText(FileNameUtils.resolveFileName(request.getUrl()));
        }
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.addDownloadDialogTitle)
                .setView(view)
                .setPositiveButton(R.string.addDownloadDialogStart, listener)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String url = urlField.getText().toString().trim();
        // A blank address starts no download.
        if (url.isEmpty()) {
            return;
        }
        String name = nameField.getText().toString().trim();
        // A blank name falls back to the same name that the address alone would have suggested.
        if (name.isEmpty()) {
            name = FileNameUtils.resolveFileName(url);
        }
        DownloadServiceController controller = new DownloadServiceController();
        String path = controller.ensureDownloadPath(name);
        controller.startServiceCompat(controller.createDownloadIntent(path, new HttpRequest(url, request)));
    }
}
