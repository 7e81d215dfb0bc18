package sorting;

import java.util.Comparator;

import app.media.decoding.SubtitleOrderComparator;
import io.archive.Download;

/**
 * The default order of file-list items: directories first, then names ignoring case.
 */
public class DownloadOrder {
	@SuppressWarnings("unchecked")
	public static final Comparator<Download> comparator = SubtitleOrderComparator.byNameDirectoriesFirst;
}
