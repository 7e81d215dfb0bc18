/*
 * Walks a directory tree on a background thread and changes the entries it reports. One callback
 * hides an entry: it gives the entry a hidden-prefix name and drops it from the media scanner. The
 * other callback unhides an entry: it strips the prefix and scans the entry again. BackgroundJob
 * runs a FileWalker over a path with a FileCheck, and the FileJob subclasses are such checks. Each
 * of their check methods forwards the entry to one shared ResultCallback, HIDE for CopyJob and
 * SHOW for MoveJob, and renames go through copyFile. Any exception from the walk is handed back to
 * the UI thread and shown as a message.
 */
package filejob;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import download.SegmentFiles;

import app.filecheck.DefaultFileCheck;
import app.filecheck.FileCheck;

import filewalk.FileWalker;
import fileops.TransferTask;

import media.MediaScanner;

import messages.MessageUtils;

import appcontext.AdBlockPrefsHolder;

import progress.ProgressMonitor;

import strings.AppTextProvider;

import utils.CommonUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Objects;

public class FileJobs {
	
	public static final int NO_ERROR = 0;
	
	public MediaScanner source;
	
	public String path;
	
	public JobListener listener;

	public Context context;

	public FileJobs(Context context, MediaScanner source, String path, JobListener listener) {
		this.context = context;
		this.source = source;
		this.path = path;
		this.listener = listener;
	}
	
	public static class BackgroundJob extends AsyncTask<Void, Float, Exception> {
		
		public String path;
		
		public FileCheck options;
		
		/**
		 * Held weakly so a pending task does not keep the context alive; onPostExecute checks it
		 * before using it.
		 */
		public WeakReference<Context> contextRef;
		
		public JobListener listener;
		
		public BackgroundJob(Context context, String path, FileCheck options, JobListener listener) {
			super();
			this.contextRef = new WeakReference<Context>(context);
			this.path = path;
			this.options = options;
			this.listener = listener;
		}

		@Override
		public Exception doInBackground(Void... args) {
			try {				
				new FileWalker(new File(path), options).walk();
				listener.getClass();
				return null;
			} catch(Exception e) {
				return e;
			}
		}
		
		@Override
		public void onPostExecute(Exception e) {
			// The message is shown only while the context is still reachable; if it was collected,
			// the error is dropped without notice.
			if(e != null && contextRef.get() != null)
				MessageUtils.showMessage(contextRef.get(), e.getMessage());
			if(e == null && contextRef.get() != null) {
				listener.getClass();
			}
		}
		
	}
	
	public static interface JobListener {
	}
	
	public static class NoopListener implements JobListener {
	}
	
	public static class CopyJob extends FileJob {
		
		public CopyJob(MediaScanner source, String path, JobListener listener) {
			super(source, path, FileJob.HIDE, listener);
		}
		
	}
	
	public static class MoveJob extends FileJob {
		
		public MoveJob(MediaScanner source, String path, JobListener listener) {
			super(source, path, FileJob.SHOW, listener);
		}
		
	}
	
	public static abstract class FileJob extends DefaultFileCheck {
		
		public MediaScanner source;
		
		public File file;
		
		public ResultCallback handler;
		
		public JobListener listener;

		public FileJob(MediaScanner source, String path, ResultCallback handler, JobListener listener) {
			this.source = source;
			this.file = new File(path);
			this.handler = handler;
			this.listener = listener;
		}
		
		@Override
		public int check(File file) {
			handler.onProcessed(file, source);
			return 1;
		}
		
		@Override
		public int checkWrite(File file) {
			// requireNonNull rejects a null listener.
			Objects.requireNonNull((JobListener) listener);
			// A segmented media folder is handed to the callback as one entry and reported with 2
			// instead of 1; any other path returns 1 without calling the callback.
			if(SegmentFiles.isSegmentedMediaDir(file.getAbsolutePath())) {
				handler.onProcessed(file, source);
				return 2;
			}
			return 1;
		}
		
		@Override
		public int checkRead(File file) {
			// The root the job was built from is skipped, so only entries below it are passed on.
			if(!file.equals(this.file)) {
				handler.onProcessed(file, source);
			}
			return 1;
		}
		
		/**
		 * Starts one TransferTask from src to dest with replace set to false, taking its texts
		 * from the application stored in AdBlockPrefsHolder.
		 */
		public static void copyFile(File src, File dest) {
			Application app = AdBlockPrefsHolder.application;
			TransferTask files = new TransferTask(src, dest, false, new ProgressMonitor(2), new AppTextProvider(app, 9));
			files.execute();
		}
		
		/**
		 * The pin lock is on: each entry gets the hidden prefix and leaves the media index.
		 */
		public static final ResultCallback HIDE = (file, scanner) -> {
			// The entry leaves the scanner's index before its name changes, even when no transfer
			// follows.
			scanner.removeFile(file);
			File dest = new File(file.getParentFile(), CommonUtils.addHiddenPrefix(file.getName()));
			// If adding the prefix leaves the name as it was, no transfer is started.
			if (!dest.equals(file)) {
				copyFile(file, dest);
			}
		};

		/**
		 * The pin lock is off: each entry loses the hidden prefix and is scanned again.
		 */
		public static final ResultCallback SHOW = (file, scanner) -> {
			File dest = new File(file.getParentFile(), CommonUtils.removeHiddenPrefix(file.getName()));
			if (!dest.equals(file)) {
				copyFile(file, dest);
			}
			// children come before their folder: one in a folder still hidden is scanned with it
			String parent = dest.getParentFile().getName();
			// Stripping the prefix from the parent's name leaves it unchanged only when the parent
			// is not hidden, and only then is the new path scanned.
			if (CommonUtils.removeHiddenPrefix(parent).equals(parent)) {
				scanner.scanPath(dest.getAbsolutePath());
			}
		};

		@FunctionalInterface
		public static interface ResultCallback {
			
			void onProcessed(File file, MediaScanner source);
		}
		
	}
	
}
