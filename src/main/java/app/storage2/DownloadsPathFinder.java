/*
 * Finds candidate download folders: the public downloads folder and the same folder under each
 * secondary storage root, plus the media paths from the source.
 */
package app.storage2;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.files.PathUtils;
import storage2.StoragePaths;

public class DownloadsPathFinder extends StoragePathFinder {

	public DownloadsPathFinder(StoragePaths source) {
		super(source);
	}

	@Override
	public boolean accept(String path) {
		// Rejects every path, unlike the other finders.
		return false;
	}

	@Override
	public String getLabel() {
		return Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DOWNLOADS).getPath();
	}

	@Override
	public void collectPaths() {
		// Runs only while the list is empty, because the base constructor calls this once.
		if (candidatePaths.isEmpty()) {
			List<String> paths = new ArrayList<>();
			paths.add(Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DOWNLOADS).getPath());

			// Same downloads folder, placed under each secondary root
			List<String> secondaryDownloads = new ArrayList<>(4);
			File storageRoot = Environment.getExternalStorageDirectory();
			File downloadsDir = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DOWNLOADS);
			// With root /storage/emulated/0 and downloads /storage/emulated/0/Download, a relative
			// path of Download gives /storage/ABCD/Download for a root /storage/ABCD; when no
			// relative path comes back, only the folder name is used.
			String relative = PathUtils.getRelativePath(downloadsDir, storageRoot);
			if (relative == null)
				relative = downloadsDir.getName();
			for (String root: source.getSecondaryRoots())
				secondaryDownloads.add(new File(root, relative).getPath());

			paths.addAll(secondaryDownloads);
			candidatePaths.addAll(paths);
			candidatePaths.addAll(source.getExternalMediaPaths());
		}
	}

}
