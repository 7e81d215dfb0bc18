package app.thumbnail;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Size;

import app.permission.PermissionChecker;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import util.StringUtils;

/**
 * Class that contains helper methods for the management of media's thumbnails
 */

public class MediaThumbnails {
    public PermissionChecker helper;
    public static final Uri IMAGE_URI = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    public static final Uri VIDEO_URI = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    public MediaThumbnails(Context context) {
        helper = new PermissionChecker(context);
    }

    /**
     * Extract a smaller thumbnail portion from a bitmap.
     * @param bitmap source image
     * @return extracted thumbnail image
     */
    public Bitmap extractThumb(Bitmap bitmap) {
        // Scales and centre-crops to 96x96. OPTIONS_RECYCLE_INPUT recycles the source bitmap, so
        // callers must not reuse it.
        return ThumbnailUtils.extractThumbnail(bitmap, 96, 96,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }
    @SuppressWarnings("deprecation")
    public Bitmap videoThumbnail(File file) {
        Bitmap frame;
        // From API 27 a frame is fetched with its size bounded to 384x384, then cropped to 96. A
        // negative time lets the retriever pick a representative frame.
        if (Build.VERSION.SDK_INT >= 27) {
            RetrieverWrapper retriever = new RetrieverWrapper();
            Bitmap b = null;
            try {
                retriever.setDataSource(file.getAbsolutePath());
                b = retriever.getScaledFrameAtTime(-1,
                        MediaMetadataRetriever.OPTION_CLOSEST_SYNC,
                        384, 384);
            } catch (Exception ex) {
                Objects.toString(file);
            } finally {
                try {
                    // Released in finally so the retriever is freed even after a failure. Errors
                    // from release are ignored.
                    retriever.release();
                } catch (Exception ignore) {}
            }

            frame = b != null ? extractThumb(b) : null;
        } else {
            // Below API 27 the platform builds the micro thumbnail directly.
            frame = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(),
                    MediaStore.Video.Thumbnails.MICRO_KIND);
        }
        return frame;
    }
    /**
     * Query the ID for a particular item in a media content provider.
     *
     * @param file file to match
     * @param uri the content provider's URI
     * @param projection columns in content
     * @param column matching column
     * @return row id, or -1 if there is none or storage permission is missing
     */

    public final int queryId(ContentResolver resolver, File file, Uri uri, String projection, String column) {
        // No query is made without storage permission.
        if (!helper.hasStoragePermission()) {
            return -1;
        }
        String[] arg = {file.getAbsolutePath()};
        // The path is passed as a bound argument, so quotes in it need no escaping. Only the first
        // column of the first row is read.
        Cursor cursor = resolver.query(uri, new String[]{projection},
                StringUtils.concat(column, "=?"), arg, null);
        if (cursor != null) {
            // try-with-resources closes the cursor on both returns.
            try (Cursor c = cursor) {
                if (c.getCount() == 0) {
                    return -1;
                }
                c.moveToFirst();
                return c.getInt(0);
            }
        }
        return -1;
    }
    @TargetApi(Build.VERSION_CODES.Q)
    public final Bitmap loadThumbnail(ContentResolver resolver, Uri uri, int id, File file) {
        try {
            // The item URI is the collection URI plus "/" plus the id. 384x384 is a size hint, and
            // the result is cropped to 96. An IOException yields null.
            Bitmap b = resolver.loadThumbnail(Uri.withAppendedPath(uri, Integer.toString(id)),
                        new Size(384, 384),
                    null);
            return b != null ? extractThumb(b) : null;
        } catch (IOException e) {
            Objects.toString(file);
        }
        return null;
    }
    public static class RetrieverWrapper extends MediaMetadataRetriever {
        @Override
        public void finalize() throws Throwable {
            // The superclass finalizer is skipped on API 29 to 31
            int v = Build.VERSION.SDK_INT;
            boolean flag = (v == 29
                    || v == 30
                    || v == 31);
            if (flag) {
                return;
            }
            super.finalize();
        }
    }
}
