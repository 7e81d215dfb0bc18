package utils;

import android.app.Activity;
import android.content.ContentValues;

import app.download.model.TaskRecord;

public final class MediaUtils {

    /**
     * The download_m3u8_playlists row, in the table's column order.
     */
    public static ContentValues streamToValues(TaskRecord stream) {
        ContentValues values = new ContentValues(8);
        values.put("id", stream.id);
        values.put("contentType", stream.contentType);
        values.put("codecs", stream.codecs);
        values.put("width", stream.width);
        values.put("height", stream.height);
        values.put("frameRate", stream.frameRate);
        values.put("bandwidth", stream.bandwidth);
        values.put("mediaUrl", stream.mediaUrl);
        return values;
    }

    /**
     * A dialog can no longer be attached to such an activity.
     */
    public static boolean isActivityDestroyed(Activity activity) {
        return activity.isFinishing() || activity.isDestroyed();
    }

    private MediaUtils() {
    }
}
