/*
 * Ties a broadcast receiver to one scheduled job. On each broadcast a subclass reads a job id from
 * the intent, and onJobFinished runs with the stored parameters only when that id equals the
 * stored job's id.
 */
package scheduling;

import android.app.job.JobParameters;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

/**
 * Ends a scheduled job when the finish broadcast names that job's id.
 */
public abstract class ScheduledJobReceiver extends BroadcastReceiver {

	public final JobParameters parameters;

	public ScheduledJobReceiver(JobParameters parameters) {
		this.parameters = parameters;
	}

	public abstract int getJobId(@NonNull Intent intent);

	@NonNull
	public abstract String getName();

	public abstract String getTag();

	public abstract void onJobFinished(@NonNull JobParameters parameters);

	@Override
	public void onReceive(Context context, Intent intent) {
		if (getJobId(intent) == parameters.getJobId()) {
			onJobFinished(parameters);
		}
	}
}
