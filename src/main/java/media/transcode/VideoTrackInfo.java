/*
 * Decides, from the codec in the inherited format, which MediaMuxer container a video track is
 * written to and which extension the output path gets. merge uses this container choice.
 */
package media.transcode;

import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;

import io.files.PathUtils;

import java.io.File;

/**
 * The video twin of AudioTrackInfo: AVC/HEVC go into MPEG-4 (.mp4), VP8/VP9 into WebM (.webm).
 */
public class VideoTrackInfo extends TrackInfo {

    public VideoTrackInfo(int index, int firstSample, MediaFormat format) {
        super(index, firstSample, format);
    }

    @Override
    public int getContainerType() {
        // MUXER_OUTPUT_WEBM needs API 21, so below that even VP8/VP9 falls back to MPEG-4.
        if (Build.VERSION.SDK_INT >= 21 && CodecMimeTypes.isVp8OrVp9Video(super.format))
            return MediaMuxer.OutputFormat.MUXER_OUTPUT_WEBM;
        return MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4;
    }

    @Override
    public String getOutputPath(String basePath) {
        // The path is rebuilt from the parent folder and the base name so that the codec's
        // extension can be appended.
        String base = new File(PathUtils.getParentPath(basePath), PathUtils.getBaseName(basePath)).getAbsolutePath();
        if (CodecMimeTypes.isAvcOrHevcVideo(super.format)) {
            return PathUtils.appendExtension(base, "mp4");
        } else if (Build.VERSION.SDK_INT >= 21 && CodecMimeTypes.isVp8OrVp9Video(super.format)) {
            return PathUtils.appendExtension(base, "webm");
        } else {
            // Other codecs keep basePath unchanged, while getContainerType still chooses MPEG-4
            // for them.
            return basePath;
        }
    }
}
