package tasks2;

import android.app.Activity;
import android.app.ProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.export.Muxer;
import download.SegmentFiles;
import io.archive.Download;
import media.MediaInfo;
import media.transcode.MediaTranscoder;
import media.transcode.SinkSourcePair;
import valnonix.apps.vd.R;

/**
 * Copies the audio track of each video (or of a stream folder's segments) into a file beside it,
 * in the container its codec needs (.m4a or .weba), with progress in a dialog. The new files go
 * to the media store; finishTask() runs at the end.
 */
public class AudioConvertTask extends MediaFilesTask {

	public AudioConvertTask(Activity activity, List<Download> downloads) {
		super(activity, downloads);
	}

	@Override
	public int failedMessage() {
		return R.string.convert_audio_failed;
	}

	@Override
	protected void onPreExecute() {
		dialog = new ProgressDialog(activity);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		showDialog(activity.getString(R.string.convert_audio_progress, 1, downloads.size()));
	}

	@Override
	protected List<String> doInBackground(Void... args) {
		List<String> outputs = new ArrayList<>();
		for (int i = 0; i < downloads.size() && !isCancelled(); i++) {
			Download download = downloads.get(i);
			Muxer muxer = new Muxer(new ItemCallback(this, i), token);
			MediaTranscoder transcoder = new MediaTranscoder(new SinkSourcePair(muxer.listener, muxer.config));
			try {
				String out = transcoder.extractAudio(download.getPath(), sources(download));
				if (out != null)
					outputs.add(out);
			} catch (Exception e) {
				failed.add(download.getName());
			}
		}
		return outputs;
	}

	// A stream folder gives its audio segments, or its video segments when the audio is muxed in.
	public static List<MediaInfo> sources(Download download) {
		if (!download.isPlaylist())
			return Collections.singletonList(new MediaInfo(download.getPath()));
		List<MediaInfo> audio = SegmentFiles.loadSegments(SegmentFiles.getAudioSegmentDir(download.getPath()).listFiles(), "audio_seg_");
		return !audio.isEmpty() ? audio
				: SegmentFiles.loadSegments(SegmentFiles.getVideoSegmentDir(download.getPath()).listFiles(), "video_seg_");
	}

	public void publishItemProgress(int item, int done, int total) {
		publishProgress(item, done, total);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		dialog.setMessage(activity.getString(R.string.convert_audio_progress, values[0] + 1, downloads.size()));
		dialog.setMax(values[2]);
		dialog.setProgress(values[1]);
	}

	/**
	 * Progress of one item; Muxer's forwarder hands it on to the task.
	 */
	public static class ItemCallback implements Muxer.Owner {
		public AudioConvertTask task;
		public int index;

		public ItemCallback(AudioConvertTask task, int index) {
			this.task = task;
			this.index = index;
		}
	}
}
