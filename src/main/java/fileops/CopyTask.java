package fileops;

import app.ui.text.TextProvider;
import progress.ProgressMonitor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a file or a whole folder to dst, on the calling thread. With replace an existing
 * destination file is overwritten; without it an existing destination is an error.
 */
public class CopyTask {
	public File src;
	public File dst;
	public boolean replace;
	public ProgressMonitor monitor;
	public TextProvider texts;

	public CopyTask(File src, File dst, boolean replace, ProgressMonitor monitor, TextProvider texts) {
		this.src = src;
		this.dst = dst;
		this.replace = replace;
		this.monitor = monitor;
		this.texts = texts;
	}

	public void execute() {
		checkSource(src, dst, texts);
		copy(src, dst);
		monitor.onFileCopied(src, dst);
	}

	/** A missing source, or a folder that would land inside itself, is refused up front. */
	static void checkSource(File src, File dst, TextProvider texts) {
		if (!src.exists()) {
			throw new FileOperationException(String.format(texts.notFoundFormat(), src.getName()));
		}
		if (src.isDirectory() && (dst.getAbsolutePath() + File.separator).startsWith(src.getAbsolutePath() + File.separator)) {
			throw new FileOperationException(String.format(texts.intoItselfFormat(), src.getName()));
		}
	}

	public final void copy(File from, File to) {
		if (from.isDirectory()) {
			// children are listed before the target exists, so nothing new is copied twice
			File[] children = from.listFiles();
			if (!to.isDirectory() && !to.mkdirs()) {
				throw new FileOperationException(String.format(texts.folderCreateErrorFormat(), to.getName()));
			}
			if (children != null) {
				for (File child : children) {
					copy(child, new File(to, child.getName()));
				}
			}
			return;
		}
		if (to.exists() && !replace) {
			throw new FileOperationException(String.format(texts.alreadyExistsFormat(), to.getName()));
		}
		if (to.isDirectory()) {
			throw new FileOperationException(String.format(texts.replaceErrorFormat(), to.getName()));
		}
		try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} catch (IOException e) {
			to.delete();
			throw new FileOperationException(String.format(texts.copyErrorFormat(), from.getName()));
		}
		to.setLastModified(from.lastModified());
	}
}
