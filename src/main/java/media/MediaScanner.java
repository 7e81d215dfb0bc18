/*
 * Keeps the system media index in step with the file system. scanPaths walks each given path,
 * collects every file the walker reports and asks the platform scanner to index them, unless
 * scanning is off in preferences or the PIN lock is on. The remove methods delete MediaStore Files
 * rows both for one exact path and, through a LIKE prefix, for everything beneath it as a
 * directory. MediaTarget builds both selections from the data column.
 */
package media;

import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import filewalk.FileWalker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.filecheck.DefaultFileCheck;
import util.StringUtils;
import io.files.PathUtils;
import lock.PinLockHelper;
import valnonix.apps.vd.application.MyApplication;
import settings.AppPreferences;

public class MediaScanner {
	public static MediaTarget mediaFilesTarget = new MediaTarget(MediaStore.Files.getContentUri("external"), MediaStore.MediaColumns.DATA);
	public static MediaScannerConnection.OnScanCompletedListener scanListener = new ScanCompletionLogger();
	public Context context;
	public ScanCallback callback;


	public MediaScanner(Context context, ScanCallback listener) {
		this.context = context;
		callback = listener;
	}

	public void scanPath(String path) {
		scanPaths(new String[]{path});
	}

	public void scanPaths(String paths[]) {
		// Throws if the callback is null or is not a MyApplication.NoopListener.
		Objects.requireNonNull((MyApplication.NoopListener) callback);

		boolean scanEnabled;
		// Both conditions are read on every call, so a scan is skipped whenever the PIN lock is
		// active at that moment.
		scanEnabled = AppPreferences.isMediaScanEnabled() && !PinLockHelper.isPinLocked();
		if (scanEnabled) {
			Context context = this.context;
			// One collector is shared by all the walks, so a single scanFile call covers the files
			// found under every path.
			ScanCollector collector = new ScanCollector();
			for (String path : paths) {
				new FileWalker(new File(path), collector).walk();
			}

			// Mime types are passed as null, and completions go to the shared listener, which does
			// nothing with them.
			MediaScannerConnection.scanFile(context, toPathArray(collector.files), null, scanListener);
		}
	}

	public final String[] toPathArray(List<File> files) {
		String[] arr = new String[files.size()];
		for (int i = 0; i < files.size(); i++) {
			arr[i] = files.get(i).getAbsolutePath();
		}
		return arr;
	}

	public void removeFile(File file) {
		removeFromMediaStore(file.getAbsolutePath());
	}

	public final void removeDirectoryEntries(String path) {
		// A trailing separator is added so the prefix matches only entries inside the directory:
		// /a/b becomes /a/b/%, which does not match /a/bc.
		if (!path.endsWith(PathUtils.separator)) {
			path = StringUtils.join(path, PathUtils.separator);
		}
		String pathWildcard = StringUtils.join(path, "%");
		ContentResolver resolver = context.getContentResolver();
		resolver.delete(mediaFilesTarget.uri, mediaFilesTarget.likeSelection, new String[]{pathWildcard});
	}

	public final void removeFromMediaStore(String path) {
		try {
			// Empty and root paths must stop here, because either one would reach the prefix
			// delete as "/%" and match every entry.
			if (path == null || path.isEmpty() || path.equals(PathUtils.separator)) {
				return; // safeguard
			}
			ContentResolver resolver = context.getContentResolver();
			resolver.delete(mediaFilesTarget.uri, mediaFilesTarget.selection, new String[]{path});
			// The exact row is removed first, then any rows beneath the path in case it names a
			// directory.
			removeDirectoryEntries(path);
		} catch (Exception e1) {
		}
	}

	public interface ScanCallback {
	}

	public static class MediaTarget {
		public Uri uri;
		public String selection;
		public String likeSelection;

		public MediaTarget(Uri uri, String column) {
			this.uri = uri;
			// With the data column "_data", selection becomes "_data=?" and likeSelection becomes
			// "_data LIKE ?".
			this.selection = StringUtils.join(column, "=?");
			this.likeSelection = StringUtils.join(column, " LIKE ?");
		}
	}

	public static class ScanCompletionLogger implements MediaScannerConnection.OnScanCompletedListener {
		@Override
		public void onScanCompleted(String path, Uri uri) {
		}
	}

	public static class ScanCollector extends DefaultFileCheck {
		public List<File> files = new ArrayList<>();

		@Override
		public int check(File file) {
			// Every file the walker passes to check is recorded for the scan.
			files.add(file);
			return 1;
		}

		// directories holding a .nomedia marker are skipped
		@Override
		public int checkWrite(File file) {
			// Plain files and directories without the marker both return 1.
			boolean isMediaDir = file.isDirectory()
					&& new File(file, ".nomedia").exists()
					;
			return isMediaDir ? 2 : 1;
		}
	}
}
