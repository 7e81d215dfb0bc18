/*
 * Contract for posting and cancelling notifications by numeric id.
 */
package app.notify;

import android.app.Notification;

public interface Notifier {
	
	interface NotifierOwner {
	}

	void show(int notificationId, Notification notification);
	void cancel(int notificationId);

}
