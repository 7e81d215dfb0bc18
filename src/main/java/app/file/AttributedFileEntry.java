/*
 * Wraps a file as a download entry whose size, timestamp and type all come from one attribute read
 * at construction, so later queries reflect the file as it was then and don't touch the filesystem
 * again.
 */
package app.file;

import download.SegmentFiles;
import io.archive.Download;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;

public class AttributedFileEntry extends Download {

	public boolean directoryFlag;
	public boolean hiddenFlag;
	public BasicFileAttributes attributes;

	public AttributedFileEntry(File file) throws IOException {
		super(file);
		// Throws IOException when attributes can't be read, such as for a missing file; every
		// getter depends on this snapshot.
		attributes = Files.readAttributes(file.toPath(), BasicFileAttributes.class);
		// Playlist checks run only for directories; an M3U8 playlist sets the first flag, an MPD
		// playlist the second, and either makes the entry linked.
		directoryFlag = attributes.isDirectory() && SegmentFiles.hasM3u8Playlist(file.getAbsolutePath());
		hiddenFlag = attributes.isDirectory() && SegmentFiles.hasMpdPlaylist(file.getAbsolutePath());
	}

	@Override
	public long length() {
		return attributes.size();
	}

	@Override
	public long lastModified() {
		return attributes.lastModifiedTime().toMillis();
	}

	@Override
	public boolean isDirectory() {
		return attributes.isDirectory();
	}

	@Override
	public boolean isFile() {
		return attributes.isRegularFile();
	}

	@Override
	public boolean isFileDirectory() {
		return this.directoryFlag;
	}

	@Override
	public boolean isHiddenDirectory() {
		return this.hiddenFlag;
	}

	@Override
	public boolean isLinkedDirectory() {
		return this.directoryFlag || this.hiddenFlag;
	}

}
