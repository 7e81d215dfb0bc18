/*
 * Deletes the application's private image file whose name is the given id with a png extension
 * added by PathUtils.
 */
package app.collections;

import android.graphics.Bitmap;

import io.files.PathUtils;
import valnonix.apps.vd.application.MyApplication;

public class ImageFileRemover {
	public final static Bitmap.CompressFormat PNG_FORMAT
			= Bitmap.CompressFormat.PNG;

	public void deleteImage(String id) {
		String filename = imageFileName(id);

		MyApplication.getInstance().deleteFile(filename);
	}

	public final String imageFileName(String id) {
		return PathUtils.appendExtension(id, "png");
	}

}
