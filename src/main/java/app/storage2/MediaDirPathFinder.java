package app.storage2;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

import app.permission.PermissionChecker;
import storage2.StoragePaths;

/**
 * Takes candidates from the source's roots and labels them with the app's first media directory,
 * unless storage permission is granted or there is no media directory.
 */
public class MediaDirPathFinder extends StoragePathFinder {

	public PermissionChecker storageProbe;

	public MediaDirPathFinder(Context context, StoragePaths source) {
		super(source);
		// Set only after the base constructor has already run collectPaths, which does not use it.
		storageProbe = new PermissionChecker(context);
	}

	@Override
	public boolean accept(String path) {
		return !isInExternalStorage(path);
	}

	@Override
	public String getLabel() {
		String dirPath = null;
		if (Build.VERSION.SDK_INT >= 21) {
			// First available external media dir of the app
			for (File dir: source.context.getExternalMediaDirs()) {
				if (dir != null) {
					dirPath = dir.getAbsolutePath();
					break;
				}
			}
		}
		// With permission granted, or before API 21 where dirPath stays null, the label is the
		// primary external storage path.
		return storageProbe.hasStoragePermission() || (dirPath == null)
				? Environment.getExternalStorageDirectory().getPath() : dirPath;
	}

	@Override
	public void collectPaths() {
		source.fillRoots(candidatePaths);
	}

}
