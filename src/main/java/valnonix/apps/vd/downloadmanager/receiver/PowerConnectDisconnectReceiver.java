/*
 * Relays power connect and disconnect broadcasts to DownloadService as a charger-state intent. The
 * intent carries a boolean that is true for connect. Other actions and a missing action are
 * ignored.
 */
package valnonix.apps.vd.downloadmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.download.service.DownloadServiceController;
import valnonix.apps.vd.downloadmanager.DownloadService;

public class PowerConnectDisconnectReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Without this check, the equals calls below would throw on a null action.
			if (intent.getAction() == null) {
				return;
			}

			// Actions are compared exactly, so only these two power actions produce a service
			// intent. Any exception is caught and ignored.
			if (intent.getAction().equals("android.intent.action.ACTION_POWER_CONNECTED")) {
				DownloadServiceController controller = new DownloadServiceController();
				Intent serviceIntent = new Intent("DOWNLOAD_BATTERY_CHARGER_STATE_CHANGE_IND",
						null, controller.context, DownloadService.class);
				serviceIntent.putExtra("IS_BATTERY_CHARGING_PARAM", true);
				controller.startServiceCompat(serviceIntent);
			} else if (intent.getAction().equals("android.intent.action.ACTION_POWER_DISCONNECTED")) {
				DownloadServiceController controller = new DownloadServiceController();
				Intent serviceIntent = new Intent("DOWNLOAD_BATTERY_CHARGER_STATE_CHANGE_IND",
						null, controller.context, DownloadService.class);
				serviceIntent.putExtra("IS_BATTERY_CHARGING_PARAM", false);
				controller.startServiceCompat(serviceIntent);
			}

		} catch (Exception e) {

		}
	}
}
