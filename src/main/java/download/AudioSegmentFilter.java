/*
 * Accepts only file names that start with the audio segment prefix; one shared stateless instance
 * serves every listing.
 */
package download;

import java.io.File;
import java.io.FilenameFilter;

public final class AudioSegmentFilter implements FilenameFilter {
	public static final AudioSegmentFilter INSTANCE = new AudioSegmentFilter();

	@Override
	public final boolean accept(File dir, String name) {
		return name.startsWith("audio_seg_");
	}
}
