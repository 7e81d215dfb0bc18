/*
 * Describes an audio track and chooses its muxer container and output file name from the track's
 * codec MIME type. MP4-family audio maps to MPEG-4 and an .m4a name, and Vorbis on API 21 or later
 * maps to WebM and .weba. Any other codec falls back to MPEG-4 with the caller's path returned
 * unchanged.
 */
package media.transcode;

import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;

import io.files.PathUtils;

import java.io.File;

public class AudioTrackInfo extends TrackInfo {

    public AudioTrackInfo(int index, int firstSample, MediaFormat format) {
        super(index, firstSample, format);
    }

    @Override
    public int getContainerType() {
        if (CodecMimeTypes.isMp4Audio(super.format))
            return MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4;
        if (Build.VERSION.SDK_INT >= 21 && CodecMimeTypes.isVorbisAudio(super.format))
            return MediaMuxer.OutputFormat.MUXER_OUTPUT_WEBM;
        // This is the same value as the first branch, so the result is WebM only for Vorbis on API
        // 21 or later.
        return MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4;
    }

    @Override
    public String getOutputPath(String basePath) {
        String base = new File(PathUtils.getParentPath(basePath), PathUtils.getBaseName(basePath)).getAbsolutePath();
        if (CodecMimeTypes.isMp4Audio(super.format)) {
            return PathUtils.appendExtension(base, "m4a");
        } else if (Build.VERSION.SDK_INT >= 21 && CodecMimeTypes.isVorbisAudio(super.format)) {
            return PathUtils.appendExtension(base, "weba");
        } else {
            // The extension-replaced base is built only for the two known families, so other
            // codecs keep basePath exactly as given.
            return basePath;
        }
    }
}
