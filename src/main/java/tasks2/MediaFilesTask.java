package tasks2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import common.CancelToken;
import io.archive.Download;
import messages.MessageUtils;
import valnonix.apps.vd.application.MyApplication;

/**
 * Makes new media files from downloads, with progress in a dialog whose cancel stops the work.
 * The new files go to the media store, the failed names are shown, and finishTask() runs at the
 * end.
 */
public abstract class MediaFilesTask extends AsyncTask<Void, Integer, List<String>> {
	public Activity activity;
	public List<Download> downloads;
	public CancelToken token = new CancelToken();
	public List<String> failed = new ArrayList<>();
	public ProgressDialog dialog;

	public MediaFilesTask(Activity activity, List<Download> downloads) {
		this.activity = activity;
		this.downloads = downloads;
	}

	// The message shown with the names of the downloads that failed.
	public abstract int failedMessage();

	public void showDialog(String message) {
		dialog.setMessage(message);
		dialog.setOnCancelListener(d -> {
			token.cancel();
			cancel(false);
		});
		dialog.show();
	}

	@Override
	protected void onPostExecute(List<String> outputs) {
		finish(outputs);
	}

	@Override
	protected void onCancelled(List<String> outputs) {
		finish(outputs);
	}

	public void finish(List<String> outputs) {
		if (dialog.isShowing())
			dialog.dismiss();
		if (outputs != null && !outputs.isEmpty())
			MyApplication.getInstance().getMediaScanner().scanPaths(outputs.toArray(new String[0]));
		if (!failed.isEmpty())
			MessageUtils.showMessage(activity, activity.getString(failedMessage(), TextUtils.join(", ", failed)));
		finishTask();
	}

	public void finishTask() {
	}
}
