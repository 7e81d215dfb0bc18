package downloader;

import android.app.Activity;
import android.widget.Toast;

import app.download.service.DownloadServiceController;
import valnonix.apps.libcommon.http.HttpRequest;
import valnonix.apps.vd.R;

/**
 * Hands a download found in the browser to the download manager, saved under the proposed name
 * in the download folder.
 */
public class DownloadStarter {
    public static void start(Activity activity, String fileName, HttpRequest request, Object unused) {
        DownloadServiceController controller = new DownloadServiceController();
        String path = controller.ensureDownloadPath(fileName);
        controller.startServiceCompat(controller.createDownloadIntent(path, request));
        Toast.makeText(activity, activity.getString(R.string.browserDownloadStarted, fileName), Toast.LENGTH_SHORT).show();
    }
}
