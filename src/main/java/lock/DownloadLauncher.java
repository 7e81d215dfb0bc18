/*
 * Starts a background file job on the shared default executor: startDownload runs a copy job and
 * startUpload a move job, both aimed at the download directory from preferences. Each method
 * builds a FileJobs holder from the app's media scanner, that directory and a fresh listener, then
 * passes the holder's context, path and listener to a BackgroundJob along with the chosen job.
 */
package lock;

import android.content.Context;

import filejob.FileJobs;
import media.MediaScanner;
import valnonix.apps.vd.application.MyApplication;
import concurrent.AppExecutors;
import settings.AppPreferences;

public class DownloadLauncher {

	public static void startDownload(Context context) {
		MediaScanner scanner = MyApplication.getInstance().getMediaScanner();
		String toPath = AppPreferences.getDownloadDir();
		TaskListener listener = new TaskListener();

		FileJobs jobs = new FileJobs(context, scanner, toPath, listener);
		FileJobs.CopyJob job = new FileJobs.CopyJob(scanner, toPath, listener);
		// The job is started with an empty argument array; the work it needs travels through the
		// constructor instead.
		new FileJobs.BackgroundJob(jobs.context, jobs.path, job, jobs.listener).executeOnExecutor(AppExecutors.defaultExecutor, new Void[0]);
	}

	public static void startUpload(Context context) {
		MediaScanner scanner = MyApplication.getInstance().getMediaScanner();
		String toPath = AppPreferences.getDownloadDir();
		TaskListener listener = new TaskListener();

		FileJobs jobs = new FileJobs(context, scanner, toPath, listener);
		FileJobs.MoveJob job = new FileJobs.MoveJob(scanner, toPath, listener);
		new FileJobs.BackgroundJob(jobs.context, jobs.path, job, jobs.listener).executeOnExecutor(AppExecutors.defaultExecutor, new Void[0]);
	}

	/**
	 * Adds nothing to FileJobs.NoopListener, so every job event gets the base class behaviour.
	 */
	public static class TaskListener extends FileJobs.NoopListener {

	}
}
