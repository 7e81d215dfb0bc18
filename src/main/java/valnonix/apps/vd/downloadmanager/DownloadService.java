/*
 * Runs the app's downloads as a foreground service. Each start command carries an action that
 * handle turns into record changes, queue changes and a *_RESP broadcast. Queued and running tasks
 * sit in the tasks map in start order, and startNext starts up to MAX_RUNNING of them. Each task's
 * observer callback is posted to the main thread, where onTaskChanged drops the task, swaps its
 * progress notification for a result, schedules a retry job for sub-statuses 2004 and 2005, and
 * starts the next task. The notifier refreshes progress from its own thread through
 * NotificationUpdater, and the service stops once the map is empty.
 */
package valnonix.apps.vd.downloadmanager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import app.download.DownloadTask;
import app.download.HttpDownloadTask;
import app.download.StreamDownloadTask;
import app.download.db.DownloadRecords;
import app.download.model.RequestEntry;
import app.notify.Notifier;
import app.notify.TimedNotifier;
import app.promo.PromoHelper;
import app.solver.EnumLookups;
import db.dao.DaoRegistry;
import download.DownloadErrorMessages;
import download.DownloadInterfaces;
import download.DownloadStatusMessages;
import download.RatingPrompt;
import files.FileRemover;
import helpers.Util;
import io.files.MediaTypes;
import io.files.PathUtils;
import logging.Logger2;
import notify.DefaultNotification;
import notify.ErrorNotification;
import notify.FinishNotification;
import notify.NotificationBase;
import notify.ProgressChannelNotification;
import notify.ProgressNotification;
import notify.ProgressNotificationBase;
import notify.SimpleNotification;
import notify.SimpleNotificationBase;
import valnonix.apps.libcommon.http.HttpRequest;
import valnonix.apps.vd.R;
import valnonix.apps.vd.downloadmanager.job.OnBatteryChargedJob;
import valnonix.apps.vd.downloadmanager.job.OnConnectionAvailableJob;

/**
 * The download manager. Takes DownloadServiceController's requests, runs the downloads as tasks,
 * answers with *_RESP broadcasts and keeps their notifications.
 */
public class DownloadService extends Service implements Observer {
	public static final String TAG = DownloadService.class.getSimpleName();

	/**
	 * The foreground notification's id, kept apart from the per-download ids, which start at
	 * NOTIFICATION_ID_BASE.
	 */
	public static final int FOREGROUND_ID = 1;
	public static final int NOTIFICATION_ID_BASE = 1000;
	/**
	 * The number of worker threads startNext lets run at once; further tasks wait in the map with
	 * threads in state NEW.
	 */
	public static final int MAX_RUNNING = 3;

	/**
	 * Queued and running tasks by download id, in start order. Guarded by itself: the notifier
	 * reads it from its own thread.
	 */
	public final LinkedHashMap<Long, DownloadTask> tasks = new LinkedHashMap<>();
	public NotificationManager manager;
	public Notifier notifier;
	public Handler handler;
	/**
	 * The id passed to stopSelf(int), so a start command that arrives after this one keeps the
	 * service alive.
	 */
	public int lastStartId;

	/**
	 * Keeps the progress notification of each entry the notifier hands it.
	 */
	public static class NotificationUpdater {
		public final DownloadService service;

		public NotificationUpdater(DownloadService service) {
			this.service = service;
		}

		/**
		 * Returns false for an id no longer in the map, so a finished or failed notification
		 * posted under the same id is not overwritten by a stale progress notification.
		 */
		public boolean updateEntry(RequestEntry entry) {
			// a task that ended meanwhile already shows its result
			if (!service.isActive(entry.id)) {
				return false;
			}
			service.manager.notify(notificationId(entry.id), service.buildProgress(entry));
			return true;
		}

		public void clearEntry(long id) {
			service.manager.cancel(notificationId(id));
		}

		public static class Owner implements Notifier.NotifierOwner {
			public final NotificationUpdater listener;

			public Owner(NotificationUpdater listener) {
				this.listener = listener;
			}
		}
	}

	/**
	 * The keys are copied under the lock and the records are read outside it; ids whose records
	 * were deleted meanwhile are skipped.
	 */
	public static Iterable<RequestEntry> getEntries(DownloadService service) {
		List<Long> ids;
		synchronized (service.tasks) {
			ids = new ArrayList<>(service.tasks.keySet());
		}
		DownloadRecords dao = DaoRegistry.getDownloadDao();
		List<RequestEntry> entries = new ArrayList<>(ids.size());
		for (long id : ids) {
			if (dao.contains(id)) {
				entries.add(dao.get(id));
			}
		}
		return entries;
	}

	/**
	 * Download 7 gets 1007. The id is cut to an int before the base is added.
	 */
	public static int notificationId(long downloadId) {
		return NOTIFICATION_ID_BASE + (int) downloadId;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// All three fields are set here, before any start command can reach handle.
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notifier = new TimedNotifier(manager, new NotificationUpdater.Owner(new NotificationUpdater(this)));
		handler = new Handler(Looper.getMainLooper());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		lastStartId = startId;
		// The controller starts this with startForegroundService: promote at once.
		ProgressNotificationBase pending = newProgressNotification();
		pending.title = getString(R.string.downloadViewContainerTitle);
		Notification notification = pending.createBuilder()
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(pending.title)
				.setContentText(pending.pendingText)
				.setContentIntent(PromoHelper.createDownloadPendingIntent(this))
				.build();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			startForeground(FOREGROUND_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
		} else {
			startForeground(FOREGROUND_ID, notification);
		}

		if (intent != null && intent.getAction() != null) {
			// Any exception is only logged, so stopIfIdle still runs after a failed request.
			try {
				handle(intent);
			} catch (Exception e) {
				Logger2.log(TAG, "request failed: " + intent.getAction() + " " + e);
			}
		}
		stopIfIdle();
		return START_NOT_STICKY;
	}

	public final void handle(Intent intent) {
		DownloadRecords dao = DaoRegistry.getDownloadDao();
		long id = intent.getLongExtra("DOWNLOAD_ID_PARAM", -1);
		// Each branch that answers sends exactly one *_RESP broadcast; early returns answer NOK
		// first.
		switch (EnumLookups.parseDownloadMsgType(intent.getAction())) {
			case 1: {
				String path = intent.getStringExtra("FILEPATH_PARAM");
				HttpRequest request = (HttpRequest) intent.getSerializableExtra("REQUEST_PARAM");
				if (path == null || request == null) {
					respond("DOWNLOAD_START_RESP", "NOK");
					return;
				}
				RequestEntry entry = new RequestEntry(path, request);
				// The record is stored before enqueue, because enqueue reads it back from the DAO
				// to build the notification.
				dao.insert(entry);
				enqueue(entry);
				respond("DOWNLOAD_START_RESP", "OK");
				break;
			}
			case 3:
				if (!dao.contains(id)) {
					respond("DOWNLOAD_RESTART_RESP", "NOK");
					return;
				}
				// The old task is stopped and joined before reset deletes its part records and
				// truncates its file, and the record is read again so the new task sees the
				// cleared values.
				stopTask(id);
				reset(dao.get(id));
				enqueue(dao.get(id));
				respond("DOWNLOAD_RESTART_RESP", "OK");
				break;
			case 5: {
				DownloadTask task;
				synchronized (tasks) {
					task = tasks.get(id);
				}
				if (task == null || !dao.contains(id)) {
					respond("DOWNLOAD_PAUSE_RESP", "NOK");
				} else if (!dao.canRemove(dao.get(id))) {
					// the server can't continue where a paused download stopped
					respond("DOWNLOAD_PAUSE_RESP", "PAUSE_NOT_SUPPORTED");
				} else {
					// The status is written after the task is stopped, so the stopped task cannot
					// overwrite it.
					stopTask(id);
					dao.setStatus(id, 3);
					respond("DOWNLOAD_PAUSE_RESP", "OK");
				}
				break;
			}
			case 7: {
				// An entry with status 2 is refused, and one that already has a task answers OK
				// without a second task being queued.
				RequestEntry entry = dao.contains(id) ? dao.get(id) : null;
				if (entry == null || entry.status == 2) {
					respond("DOWNLOAD_RESUME_RESP", "NOK");
					return;
				}
				if (!isActive(id)) {
					enqueue(entry);
				}
				respond("DOWNLOAD_RESUME_RESP", "OK");
				break;
			}
			case 9:
				if (!dao.contains(id)) {
					respond("DOWNLOAD_REMOVE_RESP", "NOK");
					return;
				}
				// The task is stopped first so nothing writes the file while it is deleted. The
				// notification is cancelled on the manager, because stopTask cancels through the
				// notifier only for a live task.
				stopTask(id);
				new FileRemover(dao.get(id).path).delete();
				dao.delete(id);
				manager.cancel(notificationId(id));
				respond("DOWNLOAD_REMOVE_RESP", "OK");
				break;
			case 14:
			case 15:
				// downloads the process was running when it ended go on
				for (RequestEntry entry : dao.getAll()) {
					if (entry.isQueuedOrRunning() && !isActive(entry.id)) {
						enqueue(entry);
					}
				}
				break;
			case 16:
			case 17:
			case 18:
				// These actions retry the downloads that ended with sub-status 2004, the one that
				// schedules OnConnectionAvailableJob.
				resumeFailed(2004);
				break;
			case 19:
			case 20:
				if (intent.getBooleanExtra("IS_BATTERY_CHARGING_PARAM", false)) {
					resumeFailed(2005);
				}
				break;
			case 22: {
				int jobId = intent.getIntExtra("SCHEDULED_JOB_ID_PARAM", -1);
				// The job id picks the sub-status to retry. The reply carries the same job id
				// back.
				resumeFailed(jobId == OnBatteryChargedJob.JOB_ID ? 2005 : 2004);
				Intent finished = new Intent("DOWNLOAD_JOB_FINISHED_IND");
				finished.putExtra("SCHEDULED_JOB_ID_PARAM", jobId);
				broadcast(finished);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Resumes the downloads that failed with this code, when the cause is gone.
	 */
	public final void resumeFailed(int code) {
		// Code 2004 needs DownloadInterfaces.canDownload(); any other code needs the battery not
		// to be low. Otherwise nothing is queued, and a later trigger must try again.
		if (code == 2004 ? !DownloadInterfaces.canDownload() : isBatteryLow()) {
			return;
		}
		for (RequestEntry entry : DaoRegistry.getDownloadDao().getAll()) {
			// Only canceled entries with this exact sub-status and no live task are queued.
			if (entry.isCanceled() && entry.subStatus == code && !isActive(entry.id)) {
				enqueue(entry);
			}
		}
	}

	public final boolean isActive(long id) {
		synchronized (tasks) {
			return tasks.containsKey(id);
		}
	}

	public final DownloadTask createTask(RequestEntry entry) {
		String extension = PathUtils.getExtension(entry.path);
		// Decided by the target path's extension alone: stream manifests get a StreamDownloadTask,
		// and everything else gets an HttpDownloadTask.
		if (MediaTypes.isHlsPlaylist(extension) || MediaTypes.isDashManifest(extension)) {
			return new StreamDownloadTask(entry.id, entry.request, entry.path);
		}
		return new HttpDownloadTask(entry.id, entry.request, entry.path);
	}

	public final void enqueue(RequestEntry entry) {
		DownloadTask task = createTask(entry);
		// The observer is attached before the task enters the map or starts, so no change the task
		// reports is missed.
		task.addObserver(this);
		task.setState(0);
		synchronized (tasks) {
			tasks.put(entry.id, task);
		}
		notifier.show(notificationId(entry.id), buildProgress(DaoRegistry.getDownloadDao().get(entry.id)));
		startNext();
	}

	public final void startNext() {
		List<DownloadTask> toStart = new ArrayList<>();
		synchronized (tasks) {
			int running = 0;
			for (DownloadTask task : tasks.values()) {
				// A task counts as running once its thread has left NEW. Example: with two threads
				// started and three tasks still NEW, only the first NEW task in map order is
				// picked.
				if (task.workerThread.getState() != Thread.State.NEW) {
					running++;
				}
			}
			for (DownloadTask task : tasks.values()) {
				if (running >= MAX_RUNNING) {
					break;
				}
				if (task.workerThread.getState() == Thread.State.NEW) {
					toStart.add(task);
					running++;
				}
			}
		}
		// Threads start outside the lock. When the battery is low, a picked task gets error 2005
		// and reports it to its observers instead of starting.
		for (DownloadTask task : toStart) {
			if (isBatteryLow()) {
				task.setError(2005);
				task.notifyChanged();
				continue;
			}
			task.onStart();
			task.workerThread.start();
		}
	}

	/**
	 * Ends a task without a result: pause, restart and removal set the state themselves.
	 */
	public final void stopTask(long id) {
		DownloadTask task;
		synchronized (tasks) {
			// The task is removed before it stops, so onTaskChanged drops any late update from it
			// because it is no longer the mapped task.
			task = tasks.remove(id);
		}
		if (task != null) {
			task.deleteObserver(this);
			task.stop();
			// its connections are closed: let it save where it stopped before anything follows
			try {
				// The wait is capped at 2000 ms. An interrupt only ends the wait early.
				task.workerThread.join(2000);
			} catch (InterruptedException e) {
			}
			notifier.cancel(notificationId(id));
			// The freed slot goes to the next NEW task.
			startNext();
		}
	}

	public final void reset(RequestEntry entry) {
		long id = entry.id;
		DaoRegistry.getDownloadPartDao().deleteById(id);
		DaoRegistry.getDownloadFileDao().deleteByDownloadId(id);
		DownloadRecords dao = DaoRegistry.getDownloadDao();
		// The size and aux progress go back to -1, which buildProgress shows as an indeterminate
		// bar until the new task reports a size.
		dao.setDownloaded(id, 0);
		dao.setSize(id, -1);
		dao.setAuxProgress(id, -1);
		// A directory target holds a stream's segments and is emptied and recreated; a file target
		// is truncated in place.
		if (new File(entry.path).isDirectory()) {
			// the segments of a stream are fetched again
			new FileRemover(entry.path).deleteRecursively();
			new File(entry.path).mkdirs();
		} else {
			HttpDownloadTask.truncate(entry.path);
		}
	}

	@Override
	public void update(Observable observable, Object arg) {
		// Called on the task's own thread; the handler moves the work to the main thread, so the
		// map, notifications and broadcasts are changed from one thread.
		final DownloadTask task = (DownloadTask) observable;
		// Tasks tell from their own threads.
		handler.post(() -> onTaskChanged(task));
	}

	public final void onTaskChanged(DownloadTask task) {
		long id = task.getId();
		int state = task.getState();
		synchronized (tasks) {
			// The update is ignored when the task was stopped, when a restart replaced it under
			// the same id, or when its state is neither 2 nor 4.
			if (task.stopped || tasks.get(id) != task || (state != 2 && state != 4)) {
				return;
			}
			tasks.remove(id);
		}
		task.deleteObserver(this);
		// The notifier stops refreshing this id before the result notification is posted under it.
		notifier.cancel(notificationId(id));

		DownloadRecords dao = DaoRegistry.getDownloadDao();
		if (dao.contains(id)) {
			RequestEntry entry = dao.get(id);
			if (state == 2) {
				showFinished(entry);
				// a finished download is a positive action for the rating and Pro prompts
				for (SharedPreferences prefs : new SharedPreferences[] { RatingPrompt.getRatingStore().prefs, PromoHelper.getPrefs().prefs }) {
					// Each store's counter goes up by one for every finished download.
					prefs.edit().putInt("POSITIVE_ACTION_COUNT_KEY", prefs.getInt("POSITIVE_ACTION_COUNT_KEY", 0) + 1).apply();
				}
			} else {
				showError(entry);
				// Only sub-statuses 2004 and 2005 get a job that brings the download back through
				// action 22.
				if (entry.subStatus == 2004) {
					scheduleJob(OnConnectionAvailableJob.JOB_ID, OnConnectionAvailableJob.class);
				} else if (entry.subStatus == 2005) {
					scheduleJob(OnBatteryChargedJob.JOB_ID, OnBatteryChargedJob.class);
				}
			}
		}

		// Sent for every ended task, even when its record is gone.
		Intent finished = new Intent("DOWNLOAD_FINISHED_IND");
		finished.putExtra("DOWNLOAD_ID_PARAM", id);
		broadcast(finished);

		startNext();
		// The service stops only when startNext has left the map empty.
		stopIfIdle();
	}

	public final void scheduleJob(int jobId, Class<?> jobClass) {
		JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(this, jobClass));
		// The battery job waits for charging. The connection job waits for any network or only an
		// unmetered one, as the allowed interfaces say.
		if (jobId == OnBatteryChargedJob.JOB_ID) {
			builder.setRequiresCharging(true);
		} else {
			builder.setRequiredNetworkType(DownloadInterfaces.isAnyInterfaceAllowed() ?
					JobInfo.NETWORK_TYPE_ANY : JobInfo.NETWORK_TYPE_UNMETERED);
		}
		((JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE)).schedule(builder.build());
	}

	public final boolean isBatteryLow() {
		// Reads the sticky battery broadcast without registering a receiver. A missing broadcast
		// counts as not low.
		Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery == null) {
			return false;
		}
		int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		boolean charging = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
		// Low means unplugged at 15 % or less with integer division: 31 of 200 gives 15 and is
		// low, 32 of 200 gives 16 and is not.
		return !charging && level >= 0 && scale > 0 && level * 100 / scale <= 15;
	}

	public final void stopIfIdle() {
		synchronized (tasks) {
			if (!tasks.isEmpty()) {
				return;
			}
		}
		stopForeground(true);
		stopSelf(lastStartId);
	}

	public final void respond(String action, String status) {
		Intent intent = new Intent(action);
		intent.putExtra("RESPONSE_STATUS_PARAM", status);
		broadcast(intent);
	}

	public final void broadcast(Intent intent) {
		// Setting the package keeps the broadcast inside this app.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	public final ProgressNotificationBase newProgressNotification() {
		// On Android O and later the class that uses a notification channel is chosen.
		ProgressNotificationBase n = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
				new ProgressChannelNotification(this) : new ProgressNotification(this);
		n.ensureChannel();
		return n;
	}

	public final Notification buildProgress(RequestEntry entry) {
		ProgressNotificationBase n = newProgressNotification();
		// progress[0] is the done amount and progress[1] the total. A total of 0 or less gives an
		// indeterminate bar.
		int[] progress = Util.getProgress(entry);
		n.title = entry.fileName;
		n.max = progress[1];
		n.progress = progress[0];
		n.indeterminate = progress[1] <= 0;
		// Queued wins over merging (sub-status 1), which wins over running. Otherwise the text is
		// a percentage computed in long so large byte counts don't overflow: 750 of 1000 gives
		// 75%.
		n.text = entry.isQueued() ? n.pendingText : entry.subStatus == 1 ?
				DownloadStatusMessages.mergingFilesStatus :
				n.indeterminate ? DownloadStatusMessages.runningStatus :
				(int) (100L * progress[0] / progress[1]) + "%";
		return n.createBuilder()
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(n.title)
				.setContentText(n.text)
				.setProgress(n.indeterminate ? 0 : n.max, n.indeterminate ? 0 : n.progress, n.indeterminate)
				.setOngoing(true)
				.setOnlyAlertOnce(true)
				.setContentIntent(PromoHelper.createDownloadPendingIntent(this))
				.build();
	}

	public final void showFinished(RequestEntry entry) {
		SimpleNotificationBase n = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
				new FinishNotification(this) : new SimpleNotification(this);
		n.ensureChannel();
		n.title = entry.fileName;
		// Posted under the download's own id, replacing its progress notification. A tap dismisses
		// it.
		manager.notify(notificationId(entry.id), n.createBuilder()
				.setSmallIcon(android.R.drawable.stat_sys_download_done)
				.setContentTitle(n.title)
				.setContentText(DownloadStatusMessages.successfulStatus)
				.setAutoCancel(true)
				.setContentIntent(PromoHelper.createDownloadPendingIntent(this))
				.build());
	}

	public final void showError(RequestEntry entry) {
		NotificationBase n = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
				new ErrorNotification(this) : new DefaultNotification(this);
		n.ensureChannel();
		n.title = entry.fileName;
		n.text = DownloadErrorMessages.getErrorMessage(entry.subStatus);
		manager.notify(notificationId(entry.id), n.createBuilder()
				.setSmallIcon(android.R.drawable.stat_notify_error)
				.setContentTitle(n.title)
				.setContentText(n.text)
				.setAutoCancel(true)
				.setContentIntent(PromoHelper.createDownloadPendingIntent(this))
				.build());
	}
}
