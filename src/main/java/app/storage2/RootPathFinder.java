package app.storage2;

import android.os.Environment;

import storage2.StoragePaths;

/**
 * Collects the source's storage roots and external files paths, and accepts only paths outside the
 * app's own external directories.
 */
public class RootPathFinder extends StoragePathFinder {

	public RootPathFinder(StoragePaths source) {
		super(source);
	}

	@Override
	public boolean accept(String path) {
		return !isInExternalStorage(path);
	}

	@Override
	public String getLabel() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	@Override
	public void collectPaths() {
		// Skips when the list is already filled, because the base constructor calls this once.
		if (!candidatePaths.isEmpty())
			return;

		candidatePaths.addAll(source.getStorageRoots());
		candidatePaths.addAll(source.getExternalFilesPaths());
	}

}
