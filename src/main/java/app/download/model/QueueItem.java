package app.download.model;

import java.util.Arrays;

import base.Objects2;
import io.files.PathUtils;
import valnonix.apps.libcommon.http.HttpRequest;

public class QueueItem {

    public long id;
    public long fileId;

    public String fileName;
    public String path;
    public HttpRequest request;

    public long downloaded;
    public long size;

    public boolean resumeAllowed;
    public boolean downloadFinished;


    public QueueItem(long id_, long fileId_, HttpRequest request_, String path) {
        // The short form uses downloaded 0 and size -1, and is neither resumable nor finished.
        this(id_, fileId_, request_, path, 0, -1, false, false);
    }

    public QueueItem(long id, long fileId_, HttpRequest request_, String path, long downloaded, long size, boolean resumeAllowed, boolean downloadFinished) {
        this.id = id;
        // fileId takes part in equality below.
        fileId = fileId_;
        request = request_;

        this.downloaded = downloaded;
        this.size = size;
        this.resumeAllowed = resumeAllowed;
        this.downloadFinished = downloadFinished;

        // Unlike RequestEntry, the file name becomes fileName without removeHiddenPrefix, and only
        // at construction.
        this.fileName = PathUtils.getFileName(path);
        this.path = path;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (obj == null || getClass() != obj.getClass()) return false;

        QueueItem entry = (QueueItem) obj;

        // Items are equal only when both id and fileId match; hashCode uses the same pair.
        return (Objects2.equal(id, entry.id) && Objects2.equal(fileId, entry.fileId));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{id, fileId});
    }


}
