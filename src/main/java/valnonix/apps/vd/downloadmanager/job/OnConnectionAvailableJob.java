/*
 * Job run when connectivity returns. It asks DownloadService to start scheduled work for job id 0,
 * and it waits for a job-finished broadcast to release the job. Stopping the job tears down the
 * receiver first and then sends a shutdown intent with the same id.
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

public class OnConnectionAvailableJob extends JobService {

	/**
	 * Mirrors the literal 0 written into the start and shutdown intents.
	 */
	public static final int JOB_ID = 0;
	public JobFinishedReceiver jobFinishedReceiver;

	public final void unregisterJobReceiver() {
		// Nulling the field after unregistering lets onDestroy and onStopJob call this again
		// without a second unregisterReceiver call.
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
		// The receiver is registered once per service instance, not exported, and filtered to
		// DOWNLOAD_JOB_FINISHED_IND.
		if (this.jobFinishedReceiver == null) {
			this.jobFinishedReceiver = new JobFinishedReceiver(params);
			CommonUtils.registerNotExported(this, this.jobFinishedReceiver,
					new IntentFilter("DOWNLOAD_JOB_FINISHED_IND"));
		}
		DownloadServiceController controller = new DownloadServiceController();
		Intent intent = new Intent("DOWNLOAD_SCHEDULED_JOB_START_IND", null,
				controller.context, DownloadService.class);
		intent.putExtra("SCHEDULED_JOB_ID_PARAM", 0);
		controller.startServiceCompat(intent);

		// Returning true means the work continues after this method returns and ends through
		// jobFinished.
		return true;
	}

	@Override
	public boolean onStopJob(@NonNull JobParameters params) {
		unregisterJobReceiver();
		DownloadServiceController controller = new DownloadServiceController();
		Intent intent = new Intent("DOWNLOAD_SCHEDULED_JOB_SHUTDOWN_IND", null,
				controller.context, DownloadService.class);
		intent.putExtra("SCHEDULED_JOB_ID_PARAM", 0);
		controller.startServiceCompat(intent);

		// The job is not rescheduled after a system stop.
		return false;
	}

	public class JobFinishedReceiver extends ScheduledJobReceiver {

		public JobFinishedReceiver(JobParameters parameters) {
			super(parameters);
		}

		@Override
		public int getJobId(@NonNull Intent intent) {
			// -1 stands in for an intent that carries no job id.
			return intent.getExtras().getInt("SCHEDULED_JOB_ID_PARAM",
					-1);
		}

		@NonNull
		@Override
		public String getName() {
			return "OnConnectionAvailableJob";
		}

		@Override
		public String getTag() {
			return "OnConnectionAvailableJob_DM";
		}

		@Override
		public void onJobFinished(@NonNull JobParameters parameters) {
			// jobFinished with false reports completion without a retry. Unregistering afterwards
			// stops later broadcasts from reaching this receiver.
			jobFinished(parameters, false);
			unregisterJobReceiver();
		}
	}
}
