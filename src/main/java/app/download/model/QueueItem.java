package app.download.model;

import java.util.Arrays;

import base.Objects2;
import io.files.PathUtils;
import valnonix.apps.libcommon.http.HttpRequest;

public class QueueItem {

    public long id;
    public long groupId;

    public String cacheKey;
    public String url;
    public HttpRequest request;

    public long startOffset;
    public long sizeLimit;

    public boolean allowMobile;
    public boolean keepPartial;


    public QueueItem(long id_, long queueId_, HttpRequest request_, String url) {
        // The short form uses offset 0 and sizeLimit -1, and allows neither mobile data nor
        // keeping partial data.
        this(id_, queueId_, request_, url, 0, -1, false, false);
    }

    public QueueItem(long id, long queueId_, HttpRequest request_, String url, long startOffset, long sizeLimit, boolean allowOnMobile, boolean keepPartial) {
        this.id = id;
        // The queue id is stored as groupId, which takes part in equality below.
        groupId = queueId_;
        request = request_;

        this.startOffset = startOffset;
        this.sizeLimit = sizeLimit;
        this.allowMobile = allowOnMobile;
        this.keepPartial = keepPartial;

        // Unlike RequestEntry, the file name becomes cacheKey without removeHiddenPrefix, and only
        // at construction.
        this.cacheKey = PathUtils.getFileName(url);
        this.url = url;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (obj == null || getClass() != obj.getClass()) return false;

        QueueItem entry = (QueueItem) obj;

        // Items are equal only when both id and groupId match; hashCode uses the same pair.
        return (Objects2.equal(id, entry.id) && Objects2.equal(groupId, entry.groupId));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{id, groupId});
    }


}
