/*
 * Job run when the charging condition is met. It starts DownloadService with a scheduled-job start
 * intent tagged with job id 1. Before that, it registers an app-local receiver that completes the
 * job when a job-finished broadcast arrives. Stopping the job unregisters that receiver and sends
 * a shutdown intent carrying the same id.
 */
package valnonix.apps.vd.downloadmanager.job;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import app.download.service.DownloadServiceController;
import valnonix.apps.vd.downloadmanager.DownloadService;
import scheduling.ScheduledJobReceiver;
import utils.CommonUtils;

public class OnBatteryChargedJob extends JobService {

	/**
	 * Matches the literal 1 placed in SCHEDULED_JOB_ID_PARAM by onStartJob and onStopJob.
	 */
	public static final int JOB_ID = 1;

	public JobFinishedReceiver jobFinishedReceiver;

	public class JobFinishedReceiver extends ScheduledJobReceiver {

		public JobFinishedReceiver(JobParameters parameters) {
			super(parameters);
		}

		@Override
		public int getJobId(@NonNull Intent intent) {
			// Returns -1 when the broadcast carries no id extra.
			return intent.getExtras().getInt("SCHEDULED_JOB_ID_PARAM", -1);
		}

		@NonNull
		@Override
		public String getName() {
			return "OnBatteryCharged";
		}

		@Override
		public String getTag() {
			return "OnBatteryChargedJob_DM";
		}

		@Override
		public void onJobFinished(@NonNull JobParameters parameters) {
			// false tells the scheduler not to reschedule. The receiver is then removed, so one
			// broadcast completes the job once.
			jobFinished(parameters, false);
			unregisterJobReceiver();
		}
	}

	public final void unregisterJobReceiver() {
		// The null check makes repeated calls harmless. This method runs from onJobFinished,
		// onStopJob and onDestroy, in any order.
		if (this.jobFinishedReceiver != null) {
			unregisterReceiver(this.jobFinishedReceiver);
			jobFinishedReceiver = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterJobReceiver();
	}

	@Override
	public boolean onStartJob(@NonNull JobParameters params) {
		// An existing receiver is kept, together with the JobParameters it was built with.
		if (this.jobFinishedReceiver == null) {
			this.jobFinishedReceiver = new JobFinishedReceiver(params);
			CommonUtils.registerNotExported(this, this.jobFinishedReceiver,
					new IntentFilter("DOWNLOAD_JOB_FINISHED_IND"));
		}

		DownloadServiceController controller = new DownloadServiceController();
		Intent intent = new Intent("DOWNLOAD_SCHEDULED_JOB_START_IND", null,
				controller.context, DownloadService.class);
		intent.putExtra("SCHEDULED_JOB_ID_PARAM", 1);
		controller.startServiceCompat(intent);

		// true keeps the job running until jobFinished is called from the receiver.
		return true;
	}

	@Override
	public boolean onStopJob(@NonNull JobParameters params) {
		unregisterJobReceiver();

		DownloadServiceController controller = new DownloadServiceController();
		Intent intent = new Intent("DOWNLOAD_SCHEDULED_JOB_SHUTDOWN_IND", null,
				controller.context, DownloadService.class);
		intent.putExtra("SCHEDULED_JOB_ID_PARAM", 1);
		controller.startServiceCompat(intent);

		// false asks the scheduler not to retry the stopped job.
		return false;
	}
}
