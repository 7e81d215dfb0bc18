package utils;

import android.os.Environment;

import java.io.File;

public final class CommonUtils {

    private CommonUtils() {
    }

    /** The default download folder on shared storage. */
    public static String getDefaultAlbumPath() {
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        return new File(movies, "VideoDownloader").getAbsolutePath();
    }
}
