package tasks2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.export.NoOpListener;
import common.CancelToken;
import download.SegmentFiles;
import io.archive.Download;
import io.files.PathUtils;
import media.MediaInfo;
import media.transcode.MediaTranscoder;
import media.transcode.SinkSourcePair;
import messages.MessageUtils;
import valnonix.apps.vd.R;
import valnonix.apps.vd.application.MyApplication;

/**
 * Merges each downloaded HLS or DASH folder (its video and audio segments) into one media file
 * beside the folder. The new files go to the media store; finishTask() runs at the end.
 */
public class MergeTask extends AsyncTask<Void, Integer, List<String>> {
	public Activity activity;
	public List<Download> downloads;
	public CancelToken token = new CancelToken();
	public List<String> failed = new ArrayList<>();
	public ProgressDialog dialog;

	public MergeTask(Activity activity, List<Download> downloads) {
		this.activity = activity;
		this.downloads = downloads;
	}

	@Override
	protected void onPreExecute() {
		dialog = new ProgressDialog(activity);
		dialog.setMessage(activity.getString(R.string.merge_progress, 1, downloads.size()));
		dialog.setOnCancelListener(d -> {
			token.cancel();
			cancel(false);
		});
		dialog.show();
	}

	@Override
	protected List<String> doInBackground(Void... args) {
		List<String> outputs = new ArrayList<>();
		for (int i = 0; i < downloads.size() && !isCancelled(); i++) {
			publishProgress(i);
			String dir = downloads.get(i).getPath();
			try {
				List<MediaInfo> video = SegmentFiles.loadSegments(SegmentFiles.getVideoSegmentDir(dir).listFiles(), "video_seg_");
				List<MediaInfo> audio = SegmentFiles.loadSegments(SegmentFiles.getAudioSegmentDir(dir).listFiles(), "audio_seg_");
				String out = PathUtils.appendExtension(dir, SegmentFiles.getMediaExtension(video, audio));
				MediaTranscoder transcoder = new MediaTranscoder(new SinkSourcePair(new NoOpListener(), token));
				if (transcoder.merge(video, audio, out))
					outputs.add(out);
			} catch (Exception e) {
				failed.add(downloads.get(i).getName());
			}
		}
		return outputs;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		dialog.setMessage(activity.getString(R.string.merge_progress, values[0] + 1, downloads.size()));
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
			MyApplication.getInstance().getSessionManager().scanPaths(outputs.toArray(new String[0]));
		if (!failed.isEmpty())
			MessageUtils.showMessage(activity, activity.getString(R.string.merge_failed, TextUtils.join(", ", failed)));
		finishTask();
	}

	public void finishTask() {
	}
}
