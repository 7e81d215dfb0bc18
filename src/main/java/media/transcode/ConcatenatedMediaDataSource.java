/*
 * Adapts the head-and-tail reader to Android's MediaDataSource so one extractor can read two files
 * as a single input. The size is the sum of both lengths, and each read and close is forwarded to
 * the reader.
 */
package media.transcode;

import android.media.MediaDataSource;

import androidx.core.util.Pair;
import media.MediaInfo;

import java.io.IOException;

public class ConcatenatedMediaDataSource extends MediaDataSource {

    public ConcatenatedFileReader reader;

    public ConcatenatedMediaDataSource(Pair<MediaInfo, MediaInfo> mediaInfo) throws IOException {
        reader = new ConcatenatedFileReader(mediaInfo);
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }

    @Override
    public long getSize() {
        return reader.headLength + reader.tailLength;
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        return reader.readAt(position, buffer, offset, size);
    }
}
