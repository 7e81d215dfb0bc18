package mime;

import android.webkit.MimeTypeMap;

import com.google.android.exoplayer2.util.MimeTypes;

public class MimeTypeUtils {
    /**
     * "avc1.4d401f" gives "video/avc", "mp4a.40.2" gives "audio/mp4a-latm"; an unknown codec gives
     * null.
     */
    public static String fromCodec(String codec) {
        return MimeTypes.getMediaMimeType(codec);
    }

    // "image/png" gives "png"; null when the type is unknown.
    public static String getExtension(String mimeType) {
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
    }
}
