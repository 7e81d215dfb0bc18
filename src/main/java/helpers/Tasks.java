package helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;

import download.SegmentFiles;
import io.archive.Download;
import io.files.MediaTypes;
import io.files.PathUtils;
import valnonix.apps.libcommon.mediaplayer.activity.VideoPlayerActivity;

/**
 * Opens a file-list item: media in the app's player, anything else in the app the system picks.
 */
public class Tasks {

    /**
     * An HLS/DASH download folder plays as one video. Returns false for a plain folder, which the
     * browser enters instead.
     */
    public static boolean tryOpen(Activity activity, Download item) {
        if (!item.isLinkedDirectory()) {
            return false;
        }
        String dir = item.getPath();
        File playlist = new File(dir, SegmentFiles.hasM3u8Playlist(dir)
                ? SegmentFiles.M3U8_PLAYLIST_NAME : SegmentFiles.MPD_PLAYLIST_NAME);
        play(activity, playlist);
        return true;
    }

    public static void open(Activity activity, Download item) {
        String extension = PathUtils.getExtension(item.getName()).toLowerCase();
        if (MediaTypes.isVideoExtension(extension) || MediaTypes.isAudioExtension(extension)) {
            play(activity, item.file);
            return;
        }
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // from API 24 a file:// Uri may not leave the app
        if (Build.VERSION.SDK_INT >= 24) {
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", item.file);
            intent.setDataAndType(uri, mimeType != null ? mimeType : "*/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.fromFile(item.file), mimeType != null ? mimeType : "*/*");
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no app for this type: nothing opens
        }
    }

    public static void play(Activity activity, File file) {
        activity.startActivity(new Intent(activity, VideoPlayerActivity.class).setData(Uri.fromFile(file)));
    }
}
