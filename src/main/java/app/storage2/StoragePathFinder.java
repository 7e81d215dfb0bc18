/*
 * Base for finders that collect candidate storage folders and sort them into folders inside or
 * outside the app's own external directories. The constructor calls the subclass's collectPaths,
 * splits the result with isInExternalStorage, then reads the primary and secondary roots from the
 * source.
 */
package app.storage2;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.files.PathUtils;
import storage2.PathFilter;
import storage2.StoragePaths;

public abstract class StoragePathFinder implements PathFilter {

	public StoragePaths source;
	public List<String> candidatePaths = new ArrayList<>(8);
	public List<String> outsidePaths = new ArrayList<>(8);
	public List<String> insidePaths = new ArrayList<>(8);

	public List<String> primaryPaths, secondaryPaths;

	public StoragePathFinder(StoragePaths source) {
		this.source = source;
		// Runs before the subclass constructor body, so overrides can rely only on source and the
		// lists declared here.
		collectPaths();

		for (String dir: candidatePaths) {
			if (isInExternalStorage(dir))
				insidePaths.add(dir);
			else
				outsidePaths.add(dir);
		}

		primaryPaths = this.source.getStorageRoots();
		secondaryPaths = this.source.getSecondaryRoots();
	}

	// Returns the longest of the given paths that matches root.
	public final String findLongestMatch(String root, List<String> children) {
		// Starts at the separator, so it is returned when no longer child matches; with children
		// /a and /a/b both matching, /a/b wins.
		String bestMatch = PathUtils.separator;

		for (String child: children) {
			if (child.length() > bestMatch.length()
					&& source.isSameFile(root, child))
				bestMatch = child;
		}

		return bestMatch;
	}

	// Checks the app's external files dir, then the files and media roots.
	public boolean isInExternalStorage(String path) {
		Context context = source.context;
		String privateRoot = null;
		File filesDir = context.getExternalFilesDir(null);
		if (filesDir != null)
			privateRoot = source.trimToMountRoot(filesDir.getAbsolutePath());
		// A match on the trimmed mount root of the files directory ends the check early; the
		// external files paths come next, and media paths only from API 21.
		if (privateRoot != null && source.isSameFile(path, privateRoot))
			return true;

		ArrayList<String> privateRoots = (ArrayList<String>) source.getExternalFilesPaths();
		for (String root: privateRoots)
			if (source.isSameFile(path, root))
				return true;

		if (Build.VERSION.SDK_INT >= 21) {
			ArrayList<String> publicRoots = (ArrayList<String>) source.getExternalMediaPaths();
			for (String root: publicRoots)
				if (source.isSameFile(path, root))
					return true;
		}

		return false;
	}

	public abstract void collectPaths();

}
