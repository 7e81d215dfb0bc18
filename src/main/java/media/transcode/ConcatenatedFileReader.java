/*
 * Presents an optional head file followed by a tail file as one read-only byte sequence. Positions
 * below headLength are read from the head file, and higher positions from the tail at position
 * minus headLength. A read that crosses the boundary is split across both files. The reader owns
 * both files, and close releases them.
 */
package media.transcode;

import androidx.core.util.Pair;
import media.MediaInfo;

import java.io.IOException;
import java.io.RandomAccessFile;

public class ConcatenatedFileReader {

    public RandomAccessFile headFile;
    public RandomAccessFile tailFile;

    public long headLength;
    public long tailLength;

    public ConcatenatedFileReader(Pair<MediaInfo, MediaInfo> mediaInfo) throws IOException {
        this(
                mediaInfo.first != null ? new RandomAccessFile(mediaInfo.first.path, "r") : null,
                new RandomAccessFile(mediaInfo.second.path, "r")
        );
    }

    public ConcatenatedFileReader(RandomAccessFile headFile, RandomAccessFile tailFile) throws IOException {
        this.headFile = headFile;
        this.tailFile = tailFile;
        // A missing head counts as length 0, so every position goes straight to the tail.
        this.headLength = headFile != null ? headFile.length() : 0;
        this.tailLength = tailFile.length();
    }

    public void close() throws IOException {
        if (headFile != null)
            headFile.close();
        tailFile.close();
    }

    // Reads from the head file first, then continues in the tail file as if both were one stream
    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        int totalBytesRead = 0;

        if (position < headLength) {
            headFile.seek(position);
            int headBytes;
            totalBytesRead += (headBytes = headFile.read(buffer, offset, size));
            position += headBytes;
            offset += headBytes;
            size -= headBytes;
        }

        if (size > 0) {
            // Example: with headLength 100, position 90 and size 20, the head supplies 10 bytes.
            // Position becomes 100, and the tail is read from its offset 0.
            tailFile.seek(position - headLength);
            totalBytesRead += tailFile.read(buffer, offset, size);
        }

        return totalBytesRead;
    }
}
