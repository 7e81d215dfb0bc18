/*
 * For each download folder in turn, loads its video and audio segments, picks an output extension
 * from both lists, and merges them into a file at the folder path plus that extension. Produced
 * paths are collected, and the names of folders whose merge threw are added to failed. The dialog
 * message moves to each next item through publishProgress, and the shared token lets the dialog's
 * cancel reach the running merge.
 */
package tasks2;

import android.app.Activity;
import android.app.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

import app.export.NoOpListener;
import download.SegmentFiles;
import io.archive.Download;
import io.files.PathUtils;
import media.MediaInfo;
import media.transcode.MediaTranscoder;
import media.transcode.SinkSourcePair;
import valnonix.apps.vd.R;

/**
 * Merges each downloaded HLS or DASH folder (its video and audio segments) into one media file
 * beside the folder. The new files go to the media store; finishTask() runs at the end.
 */
public class MergeTask extends MediaFilesTask {

	public MergeTask(Activity activity, List<Download> downloads) {
		super(activity, downloads);
	}

	@Override
	public int failedMessage() {
		return R.string.merge_failed;
	}

	@Override
	protected void onPreExecute() {
		dialog = new ProgressDialog(activity);
		showDialog(activity.getString(R.string.merge_progress, 1, downloads.size()));
	}

	@Override
	protected List<String> doInBackground(Void... args) {
		List<String> outputs = new ArrayList<>();
		for (int i = 0; i < downloads.size() && !isCancelled(); i++) {
			// Published before the work, so the dialog names the item being merged rather than the
			// one just finished.
			publishProgress(i);
			String dir = downloads.get(i).getPath();
			try {
				List<MediaInfo> video = SegmentFiles.loadSegments(SegmentFiles.getVideoSegmentDir(dir).listFiles(), "video_seg_");
				List<MediaInfo> audio = SegmentFiles.loadSegments(SegmentFiles.getAudioSegmentDir(dir).listFiles(), "audio_seg_");
				String out = PathUtils.appendExtension(dir, SegmentFiles.getMediaExtension(video, audio));
				// The shared token is passed so that cancelling the dialog can stop a merge
				// already under way.
				MediaTranscoder transcoder = new MediaTranscoder(new SinkSourcePair(new NoOpListener(), token));
				// Only a true result adds the path, so only those files are sent to the media
				// scan.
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
		// values[0] is the zero-based index, so index 0 shows as item 1 of the download count.
		dialog.setMessage(activity.getString(R.string.merge_progress, values[0] + 1, downloads.size()));
	}
}
