package app.download.model;

import java.util.Arrays;

import base.Objects2;

/**
 * One range part of an HTTP download: a download_parts row, fields in column order.
 */
public class DownloadPartInfo {
    public long downloadId;
    public long partNumber;
    public long chunkStart;
    public long position;
    public long chunkLength;
    public long chunkStride;
    public long downloadedBytes;

    public DownloadPartInfo(long downloadId, long partNumber, long chunkStart, long position,
                            long chunkLength, long chunkStride, long downloadedBytes) {
        this.downloadId = downloadId;
        this.partNumber = partNumber;
        this.chunkStart = chunkStart;
        this.position = position;
        this.chunkLength = chunkLength;
        this.chunkStride = chunkStride;
        this.downloadedBytes = downloadedBytes;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (obj == null || getClass() != obj.getClass()) return false;

        DownloadPartInfo part = (DownloadPartInfo) obj;

        // Progress fields are left out, so a part is still found after it moved on.
        return Objects2.equal(downloadId, part.downloadId) && Objects2.equal(partNumber, part.partNumber);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{downloadId, partNumber});
    }
}
