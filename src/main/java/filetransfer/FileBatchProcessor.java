/*
 * Copies or transfers batches of files and directories into one destination folder, choosing per
 * entry what to do when the target already exists. Callers fill the files and directories lists.
 * Then execute runs both lists through processFiles in mode 3, files with CopyHandler and
 * directories with OverwriteHandler, and empties the lists. processFiles picks the case for each
 * entry, and the handler decides how the pair is carried out.
 */
package filetransfer;

import fileops.CopyTask;
import fileops.FileOperationException;
import fileops.TransferTask;

import io.files.PathUtils;

import progress.ProgressMonitor;

import app.ui.text.TextProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileBatchProcessor implements FileOperation {
	public List<File> files = new ArrayList<>();
	public List<File> directories = new ArrayList<>();
	public TextProvider listener;

	public FileBatchProcessor(TextProvider listener) {
		this.listener = listener;
	}

	public final void clearLists() {
		files.clear();
		directories.clear();
	}

	/**
	 * With flags 1 an existing target is replaced. For example, moving /b/x.txt into /a when
	 * /a/x.txt exists calls onTransfer with /a/x.txt and replace true under mode 1. Under mode 3
	 * it calls onTransfer with a unique name and replace false, and under any other mode it does
	 * nothing.
	 */
	public final void processFiles(List<File> files, File directory, int flags, FileOperationCallback callback) {
		for (File srcFile : files) {
			File destFile = new File(directory, srcFile.getName());
			// A source already in the destination folder would map onto itself, so the handler
			// decides what happens instead of a plain transfer.
			if (srcFile.getAbsolutePath().equals(destFile.getAbsolutePath())) {
				callback.onSamePath(srcFile);
				continue;
			}

			if (!destFile.exists() || flags == 1) {
				callback.onTransfer(srcFile, destFile, true);
				continue;
			}

			// destination already exists: mode 3 transfers to a new unique name, other modes skip the file
			if (flags == 3) {
				callback.onTransfer(srcFile, resolveDestination(directory.getPath(), srcFile.getName()), false);
			}
		}
	}

	/**
	 * Any IOException becomes an unchecked FileOperationException with the name formatted into the
	 * provider's error text, which ends the loop in processFiles for the rest of the batch.
	 */
	public final File resolveDestination(String destFolder, String destFileName) {
		try {
			return PathUtils.createUniqueFile(destFolder, destFileName);
		} catch (IOException e) {
			String errorMsg = String.format(listener.fileCreateErrorFormat(), destFileName);
			throw new FileOperationException(errorMsg);
		}
	}

	public void execute(File rootDirectory, ProgressMonitor progressMonitor) {
		processFiles(files, rootDirectory, 3, new CopyHandler(progressMonitor));
		processFiles(directories, rootDirectory, 3, new OverwriteHandler(progressMonitor));
		// The lists are cleared only after both passes complete; an exception leaves them filled.
		clearLists();
	}

	public interface FileOperationCallback {
		void onSamePath(File srcFile);

		void onTransfer(File srcFile, File destFile, boolean replace);
	}

	public class CopyHandler implements FileOperationCallback {
		public ProgressMonitor progressMonitor;

		public CopyHandler(ProgressMonitor progressMonitor) {
			this.progressMonitor = progressMonitor;
		}

		@Override
		public void onTransfer(File srcFile, File destFile, boolean replace) {
			CopyTask task = new CopyTask(srcFile, destFile, replace, progressMonitor, listener);
			task.execute();
		}

		@Override
		public void onSamePath(File srcFile) {
			// Copying a file onto its own folder makes a duplicate under a unique name next to it.
			File destFile = resolveDestination(srcFile.getParent(), srcFile.getName());
			CopyTask task = new CopyTask(srcFile, destFile, false, progressMonitor, listener);
			task.execute();
		}
	}

	public class OverwriteHandler implements FileOperationCallback {
		public ProgressMonitor progressMonitor;

		public OverwriteHandler(ProgressMonitor progressMonitor) {
			this.progressMonitor = progressMonitor;
		}

		@Override
		public void onTransfer(File srcFile, File destFile, boolean replace) {
			TransferTask task = new TransferTask(srcFile, destFile, replace, progressMonitor, listener);
			task.execute();
		}

		/**
		 * A directory already in the destination folder is left as it is.
		 */
		@Override
		public void onSamePath(File srcFile) {
		}
	}
}
