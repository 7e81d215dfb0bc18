/*
 * Renders a thumbnail of a video file and writes it as a PNG to the destination path, doing
 * nothing when no thumbnail can be made.
 */
package media;

import android.graphics.Bitmap;

import app.thumbnail.MediaThumbnails;

import io.files.PathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import appcontext.AdBlockPrefsHolder;

public class ThumbnailSaver {

	public void saveAsPng(String srcPath, String destinationFile) throws IOException {
		MediaThumbnails loader = new MediaThumbnails(AdBlockPrefsHolder.context);
		File videoFile = new File(srcPath);
		Bitmap bm = loader.videoThumbnail(videoFile);
		if (bm == null) {
			return;
		}

		File dir = new File(PathUtils.getParentPath(destinationFile));
		// Only the immediate parent directory is created; if the file still cannot be opened,
		// FileOutputStream throws IOException to the caller.
		dir.mkdir();

		// try-with-resources closes the stream even if compress throws.
		try (FileOutputStream out = new FileOutputStream(destinationFile)) {
			// PNG is lossless, so the quality value of 100 does not change the output.
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		}
	}

}
