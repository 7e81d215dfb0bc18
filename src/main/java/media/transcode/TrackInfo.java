/*
 * Base description of one extractor track, holding its index in the extractor and its MediaFormat.
 * Subclasses choose the container and the output path.
 */
package media.transcode;

import android.media.MediaFormat;

public abstract class TrackInfo {

    public int trackIndex;
    public MediaFormat format;

    public TrackInfo(int trackIndex, int pixelSampleAgl, MediaFormat format) {
        this.trackIndex = trackIndex;
        this.format = format;
    }

    public String getMimeType(){
        return format.getString(MediaFormat.KEY_MIME);
    }

    public abstract String getOutputPath(String basePath);

    public int getMaxInputSize(){
        // Falls back to 4096 * 1024 bytes when the format carries no maximum input size.
        return format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE)
                : 4096 * 1024;
    }

    public abstract int getContainerType();
}
