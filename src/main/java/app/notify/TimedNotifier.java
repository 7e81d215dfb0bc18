package app.notify;

import static android.os.Process.THREAD_PRIORITY_BACKGROUND;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Handler;
import android.os.HandlerThread;

import app.download.model.RequestEntry;
import valnonix.apps.vd.downloadmanager.DownloadService;

// Refresh notification every second
public class TimedNotifier implements Notifier, Runnable {
	/**
	 * Only referenced when building the unused log string at the end of run().
	 */
	public static final String TAG = TimedNotifier.class.getSimpleName();

	public boolean looping;
	public Handler handler;

	public NotificationManager manager;
	public NotifierOwner owner;

	/**
	 * No thread is started here; the first show() starts one.
	 */
	public TimedNotifier(NotificationManager manager, NotifierOwner owner) {
		this.manager = manager;
		this.owner = owner;
		looping = false;
	}

	@Override
	public void cancel(int notificationId) {
		// Cancels right away; a later tick can post an entry again if updateEntry shows it.
		manager.cancel(notificationId);
	}

	@Override
	public synchronized void show(int notificationId, Notification notification) {
		// Posts at once, so the first update does not wait for the one-second tick.
		manager.notify(notificationId, notification);
		// Only one looper thread runs at a time; the flag is cleared when the loop stops, so the
		// next show() starts a fresh thread. show() and run() hold the lock, so a show() can't
		// fall between a tick that stops and the cleared flag.
		if (!looping) {
			HandlerThread ht = new HandlerThread("TimeIntervalNotificationLooperThread", THREAD_PRIORITY_BACKGROUND);
			ht.start();
			handler = new Handler(ht.getLooper());
			handler.post(this);
			looping = true;
		}
	}

	@Override
	public synchronized void run() {
		// The owner must be a DownloadService.NotificationUpdater.Owner, or this throws
		// ClassCastException.
		DownloadService.NotificationUpdater.Owner owner2 = (DownloadService.NotificationUpdater.Owner) this.owner;
		DownloadService.NotificationUpdater context = owner2.listener;

		boolean visible = false;
		for (RequestEntry e : DownloadService.getEntries(context.service)) {
			if (e.isQueuedOrRunning()) {
				// One visible entry is enough to keep ticking; |= still updates every entry.
				visible |= context.updateEntry(e);
			}
			else {
				context.clearEntry(e.id);
			}
		}

		if (visible) {
			handler.postDelayed(this, 1000);
		}
		else if (looping) {
			handler.removeCallbacks(this);
			handler.getLooper().quit();
			looping = false;
		}
	}

}
