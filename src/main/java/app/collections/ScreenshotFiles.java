/*
 * Builds the location of a tab's screenshot inside a hidden folder under the app's external files
 * directory.
 */
package app.collections;

import android.content.res.Configuration;
import android.graphics.Bitmap;

import java.io.File;

import io.files.PathUtils;
import valnonix.apps.vd.application.MyApplication;

public class ScreenshotFiles {
	public final static String TAG = ImageFileRemover.class.getSimpleName();
	public final static Bitmap.CompressFormat PNG_FORMAT
			= Bitmap.CompressFormat.PNG;

	public final File getScreenshotDir() {
		File root = MyApplication.getInstance().getExternalFilesDir(null);
		return new File(root, ".tab_screen_shots");
	}

	public final File getScreenshotFile(int tabId, int orientation) {
		// Only portrait gets the portrait suffix; every other value, including undefined, falls to
		// landscape. Tab 3 in portrait gives 3_portrait before the png extension is added.
		String orientationKey = orientation == Configuration.ORIENTATION_PORTRAIT
				? "_portrait" : "_landscape";
		String filename = tabId + orientationKey;
		return new File(getScreenshotDir(), PathUtils.appendExtension(filename, "png"));
	}

}
