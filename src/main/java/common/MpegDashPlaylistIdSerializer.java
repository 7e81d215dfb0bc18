package common;

import android.app.Activity;
import android.content.ContentValues;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import app.download.model.KeyedValue;
import app.media.net.TrackFormat;
import appcontext.AdBlockPrefsHolder;

public final class MpegDashPlaylistIdSerializer {

    public static String getString(int resId) {
        return AdBlockPrefsHolder.context.getString(resId);
    }

    public static boolean loadBoolean(int resId) {
        return AdBlockPrefsHolder.context.getResources().getBoolean(resId);
    }

    public static int getDimensionPx(int resId) {
        return AdBlockPrefsHolder.context.getResources().getDimensionPixelSize(resId);
    }

    /**
     * The trimmed text of a required field, or null after showing errRes under it.
     */
    public static String getRequiredText(Activity activity, EditText input, TextInputLayout layout, int errRes) {
        String text = input.getText().toString().trim();
        if (text.isEmpty()) {
            layout.setError(activity.getString(errRes));
            return null;
        }
        return text;
    }

    /**
     * The download_mpeg_dash_playlist_ids row: the id, then the track's fields in the order its
     * loader reads them.
     */
    public static ContentValues toValues(KeyedValue entry) {
        TrackFormat format = entry.value;
        ContentValues values = new ContentValues(10);
        values.put("id", entry.id);
        values.put("contentType", format.trackType);
        values.put("mimeType", format.label);
        values.put("codecs", format.sampleMime);
        values.put("language", format.language);
        values.put("width", format.roleFlags);
        values.put("height", format.width);
        values.put("frameRate", format.height);
        values.put("audioSamplingRate", format.selectionFlags);
        values.put("bitrate", format.bitrate);
        return values;
    }

    /**
     * A download's {done, size} as ints for the progress views, scaled down together past 2 GB.
     */
    public static int[] toProgressPair(long done, long size) {
        while (size > Integer.MAX_VALUE) {
            done >>= 1;
            size >>= 1;
        }
        return new int[]{(int) done, (int) size};
    }

    private MpegDashPlaylistIdSerializer() {
    }
}
