/*
 * Sorts MediaFormat tracks into the codec families the transcoder accepts, and gates the newer
 * codecs by Android API level. Each check reads KEY_MIME, returns false when it is absent, and
 * tests membership in one of the public lists. HEVC and VP9 need API 24, and VP8 and Vorbis need
 * API 21. The legacy video family and the MP4 audio family have no level check.
 */
package media.transcode;

import android.media.MediaFormat;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CodecMimeTypes {

    /**
     * These lists are public, mutable ArrayLists, so adding to one changes what every check below
     * accepts.
     */
    public static final List<String> legacyVideoMimes = new ArrayList<>(Arrays.asList(
            MediaFormat.MIMETYPE_VIDEO_H263,
            MediaFormat.MIMETYPE_VIDEO_MPEG4,
            MediaFormat.MIMETYPE_VIDEO_AVC));
    public static final List<String> hevcMimes = new ArrayList<>(Arrays.asList(
            MediaFormat.MIMETYPE_VIDEO_HEVC));
    public static final List<String> vp8Mimes = new ArrayList<>(Arrays.asList(
            MediaFormat.MIMETYPE_VIDEO_VP8));
    public static final List<String> vp9Mimes = new ArrayList<>(Arrays.asList(
            MediaFormat.MIMETYPE_VIDEO_VP9));
    public static final List<String> mp4AudioMimes = new ArrayList<>(Arrays.asList(
            MediaFormat.MIMETYPE_AUDIO_AAC,
            MediaFormat.MIMETYPE_AUDIO_AMR_NB,
            MediaFormat.MIMETYPE_AUDIO_AMR_WB));
    public static final List<String> vorbisMimes = new ArrayList<>(Arrays.asList(
            MediaFormat.MIMETYPE_AUDIO_VORBIS));

    public static boolean isAvcOrHevcVideo(MediaFormat format){
        String mime = format.getString(MediaFormat.KEY_MIME);
        if (mime == null)
            return false;
        // HEVC counts only from API 24. Below that level an HEVC track returns false, just like an
        // unknown codec.
        return legacyVideoMimes.contains(mime) || (Build.VERSION.SDK_INT >= 24 && hevcMimes.contains(mime));
    }

    public static boolean isVp8OrVp9Video(MediaFormat format){
        String mime = format.getString(MediaFormat.KEY_MIME);
        if (mime == null)
            return false;
        // The two parts are gated separately, so on API 21 to 23 a VP8 track passes while a VP9
        // track fails.
        return (Build.VERSION.SDK_INT >= 21 && vp8Mimes.contains(mime))
                || (Build.VERSION.SDK_INT >= 24 && vp9Mimes.contains(mime));
    }

    public static boolean isMp4Audio(MediaFormat format){
        String mime = format.getString(MediaFormat.KEY_MIME);
        return mime != null && mp4AudioMimes.contains(mime);
    }

    public static boolean isVorbisAudio(MediaFormat format){
        String mime = format.getString(MediaFormat.KEY_MIME);
        return mime != null && Build.VERSION.SDK_INT >= 21 && vorbisMimes.contains(mime);
    }
}
