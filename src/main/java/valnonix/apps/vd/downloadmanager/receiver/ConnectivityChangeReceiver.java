/*
 * Turns every broadcast it receives into a connectivity-change request to DownloadService. The
 * incoming action and extras are not examined.
 */
package valnonix.apps.vd.downloadmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.download.service.DownloadServiceController;
import valnonix.apps.vd.downloadmanager.DownloadService;

public class ConnectivityChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any exception raised while starting the service is caught and ignored.
		try {
			DownloadServiceController controller = new DownloadServiceController();
			controller.startServiceCompat(new Intent("DOWNLOAD_CONNECTIVITY_CHANGE_IND",
					null, controller.context, DownloadService.class));
		} catch (Exception e) {
		}
	}
}
