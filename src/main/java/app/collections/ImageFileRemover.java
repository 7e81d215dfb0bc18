package app.collections;

import android.graphics.Bitmap;

import io.files.PathUtils;
import logging.Logger2;
import valnonix.apps.vd.application.MyApplication;

public class ImageFileRemover {
	public final static Bitmap.CompressFormat PNG_FORMAT
			= Bitmap.CompressFormat.PNG;

	public void deleteImage(String id) {
		String filename = imageFileName(id);

		// A failed delete does not reach the caller. The method returns normally either way.
		if (!MyApplication.getInstance().deleteFile(filename))
			new StringBuilder().append(Logger2.TAG).append("j");
	}

	public final String imageFileName(String id) {
		return PathUtils.appendExtension(id, "png");
	}

}
