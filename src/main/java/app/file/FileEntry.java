/*
 * Download entry that asks the filesystem on every call, so results follow later changes to the
 * file; playlist checks run only for directories.
 */
package app.file;

import download.SegmentFiles;
import io.archive.Download;

import java.io.File;

public class FileEntry extends Download {

	public FileEntry(File file) {
		super(file);
	}

	@Override
	public long length() {
		return file.length();
	}

	@Override
	public long lastModified() {
		return file.lastModified();
	}

	@Override
	public boolean isDirectory() {
		return file.isDirectory();
	}

	@Override
	public boolean isFile() {
		return file.isFile();
	}

	@Override
	public boolean isFileDirectory() {
		return isDirectory() && SegmentFiles.hasM3u8Playlist(file.getAbsolutePath());
	}

	@Override
	public boolean isHiddenDirectory() {
		return isDirectory() && SegmentFiles.hasMpdPlaylist(file.getAbsolutePath());
	}

	@Override
	public boolean isLinkedDirectory() {
		// Uses the general playlist check rather than the two specific ones above.
		return isDirectory() && SegmentFiles.hasPlaylist(file.getAbsolutePath());
	}

}
