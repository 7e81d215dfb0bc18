package sorting;

import java.util.Comparator;

import io.archive.Download;

/**
 * The default order of file-list items: directories first, then names ignoring case.
 */
public class DownloadOrder {
	public static final Comparator<Download> comparator = (a, b) -> {
		if (a.isDirectory() != b.isDirectory())
			return a.isDirectory() ? -1 : 1;
		return a.getName().compareToIgnoreCase(b.getName());
	};
}
