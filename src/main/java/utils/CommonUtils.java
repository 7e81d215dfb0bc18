package utils;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.File;

import app.download.model.RequestEntry;
import io.files.PathUtils;
import valnonix.apps.vd.R;

public final class CommonUtils {

    // Marks names in the pin-locked download folder: hidden from galleries and other apps.
    public static final String HIDDEN_PREFIX = ".locked_";

    private CommonUtils() {
    }

    public static String addHiddenPrefix(String name) {
        return name.startsWith(HIDDEN_PREFIX) ? name : HIDDEN_PREFIX + name;
    }

    public static String removeHiddenPrefix(String name) {
        return name.startsWith(HIDDEN_PREFIX) ? name.substring(HIDDEN_PREFIX.length()) : name;
    }

    /** The path as the user knows it: the prefix removed from every segment. */
    public static String unhidePath(String path) {
        String[] segments = path.split(PathUtils.separator, -1);
        StringBuilder sb = new StringBuilder(path.length());
        for (int i = 0; i < segments.length; i++) {
            if (i > 0) {
                sb.append(PathUtils.separator);
            }
            sb.append(removeHiddenPrefix(segments[i]));
        }
        return sb.toString();
    }

    /** The activity's toolbar (R.id.toolbar in its layout). */
    public static Toolbar inflateToolbar(AppCompatActivity activity) {
        return activity.findViewById(R.id.toolbar);
    }

    /** The default download folder on shared storage. */
    public static String getDefaultAlbumPath() {
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        return new File(movies, "VideoDownloader").getAbsolutePath();
    }

    /**
     * Registers a receiver of the app's own broadcasts. Android 14 wants such a receiver marked
     * not exported; the flag exists from Android 13.
     */
    public static void registerNotExported(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /** The "download" table row, in the column order its loader reads. */
    public static ContentValues downloadToValues(RequestEntry entry) {
        ContentValues values = new ContentValues(10);
        values.put("id", entry.id);
        values.put("path", entry.path);
        values.put("request_url", entry.request.getUrl());
        values.put("request_referer", entry.request.getReferer());
        values.put("request_origin", entry.request.getOrigin());
        values.put("downloaded", entry.downloaded);
        values.put("size", entry.size);
        values.put("aux_progress", entry.auxProgress);
        values.put("status", entry.status);
        values.put("sub_status", entry.subStatus);
        return values;
    }
}
