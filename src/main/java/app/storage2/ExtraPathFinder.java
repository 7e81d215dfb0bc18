/*
 * Takes its candidates from the source's roots and accepts only paths outside the app's own
 * external directories; its label is the primary external storage path.
 */
package app.storage2;

import android.os.Environment;

import storage2.StoragePaths;

public class ExtraPathFinder extends StoragePathFinder {

	public ExtraPathFinder(StoragePaths source) {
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
		// Has no empty check, so a second call fills the list again.
		source.fillRoots(candidatePaths);
	}

}
