/*
 * Holds a media file's path, an offset, a duration in microseconds and an init flag, with helpers
 * that give its File, its extension and a readable dump of all four fields.
 */
package media;

import java.io.File;

import io.files.PathUtils;

public class MediaInfo {
	public String path;
	public long offset;
	public long durationUs;
	public boolean isInit;

	/**
	 * A path-only instance gets offset 0 and duration -1, which hasDuration reports as no
	 * duration.
	 */
	public MediaInfo(String path) {
		isInit = false;
		this.path = path;
		this.offset = 0;
		this.durationUs = -1;
	}

	public MediaInfo(boolean isInit, String path, long offset, long durationUs) {
		this.isInit = isInit;
		this.path = path;
		this.offset = offset;
		this.durationUs = durationUs;
	}

	public File getFile() {
		return new File(path);
	}

	public String getExtension() {
		return PathUtils.getExtension(path);
	}

	public boolean hasDuration() {
		// A zero duration also counts as none, not just the -1 default.
		return durationUs > 0;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("{ ")
				.append("isInit").append(": ").append(isInit).append(", ")
				.append("path").append(": ").append(path).append(", ")
				.append("offset").append(": ").append(offset).append(", ")
				.append("durationUs").append(": ").append(durationUs)
				.append(" }");

		return sb.toString();
	}
}
