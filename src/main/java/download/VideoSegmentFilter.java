/*
 * Accepts only file names that start with the video segment prefix; one shared stateless instance
 * serves every listing.
 */
package download;

import java.io.File;
import java.io.FilenameFilter;

public final class VideoSegmentFilter implements FilenameFilter {
	public static final VideoSegmentFilter INSTANCE = new VideoSegmentFilter();

	@Override
	public final boolean accept(File dir, String name) {
		return name.startsWith("video_seg_");
	}
}
