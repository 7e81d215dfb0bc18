package progress;

import java.io.File;

/**
 * Told of each file a copy or move has finished; subclasses record or show them.
 */
public class ProgressMonitor {
	public int kind;

	public ProgressMonitor(int kind) {
		this.kind = kind;
	}

	public void onFileCopied(File source, File destination) {
	}

	public void onFileMoved(File source, File destination) {
	}
}
