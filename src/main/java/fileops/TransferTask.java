package fileops;

import app.ui.text.TextProvider;
import files.FileRemover;
import progress.ProgressMonitor;

import java.io.File;

/**
 * Moves a file or folder to dst, on the calling thread: a rename where the file system allows it,
 * else a copy followed by deleting the source.
 */
public class TransferTask extends CopyTask {

	public TransferTask(File src, File dst, boolean replace, ProgressMonitor monitor, TextProvider texts) {
		super(src, dst, replace, monitor, texts);
	}

	@Override
	public void execute() {
		checkSource(src, dst, texts);
		if (dst.exists()) {
			if (!replace) {
				throw new FileOperationException(String.format(texts.alreadyExistsFormat(), dst.getName()));
			}
			if (!new FileRemover(dst).delete()) {
				throw new FileOperationException(String.format(texts.replaceErrorFormat(), dst.getName()));
			}
		}
		if (!src.renameTo(dst)) {
			copy(src, dst);
			if (!new FileRemover(src).delete()) {
				throw new FileOperationException(String.format(texts.deleteErrorFormat(), src.getName()));
			}
		}
		if (!dst.exists()) {
			throw new FileOperationException(String.format(texts.moveErrorFormat(), src.getName()));
		}
		monitor.onFileMoved(src, dst);
	}
}
