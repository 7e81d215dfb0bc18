package app.download.model;

import java.io.Serializable;
import java.util.Arrays;

import base.Objects2;
import io.files.PathUtils;
import valnonix.apps.libcommon.http.HttpRequest;
import utils.CommonUtils;

/**
 * The type field holds the state: 0 queued, 1 running, 2 failed, 3 paused and 4 canceled.
 * statusCode refines it.
 */
public class RequestEntry implements Serializable {


    public long cacheId;
    public String url;
    public String cacheKey;
    public HttpRequest request;
    public int type;
    public long bytesDone;
    public int statusCode;

    public long startedAt;
    public long updatedAt;
    public long expiresAt;

    public boolean isCanceledByUser() {
        // Only a canceled entry with status 2004 counts as canceled by the user.
        return isCanceled() && statusCode == 2004;
    }


    public RequestEntry(String url_, HttpRequest request_) {
        // Defaults are cacheId -1, queued with status 0, no bytes and startedAt 0. expiresAt and
        // updatedAt are -1, so hasExpiry() is false.
        this(-1, 0/*type_*/, 0/*status*/, url_, request_, 0/*bytes*/, 0, -1, -1);
    }

    public RequestEntry(long cacheId_, int type_, int statusCode_, String url_, HttpRequest request_, long startedAt_, long expiresAt_, long updatedAt_) {
        this(cacheId_, type_, statusCode_, url_, request_, 0, startedAt_, expiresAt_, updatedAt_);
    }

    public RequestEntry(long cacheId_, int type, int statusCode, String url, HttpRequest request_,
                        long bytesDone, long startedAt_, long expiresAt_, long updatedAt_) {
        cacheId = cacheId_;
        this.type = type;
        this.statusCode = statusCode;

        request = request_;
        this.bytesDone = bytesDone;
        startedAt = startedAt_;
        expiresAt = expiresAt_;
        updatedAt = updatedAt_;


        // cacheKey is computed from url only here; assigning url later does not update it.
        cacheKey = CommonUtils.removeHiddenPrefix(PathUtils.getFileName(url));
        this.url = url;
    }

    public boolean hasExpiry() {
        return expiresAt >= 0;
    }

    public boolean isRunning() {
        return type == 1;
    }

    public boolean isQueued() {
        return type == 0;
    }

    public boolean isQueuedOrRunning() {
        return isQueued() || isRunning();
    }

    public boolean isCanceled() {
        return type == 4;
    }

    public boolean isPaused() {
        return type == 3;
    }

    public boolean isPausedOrCanceled() {
        return isPaused() || isCanceled();
    }


    public boolean isSucceeded() {
        // Success means type 1 with status 0; no other type counts.
        return isRunning() && statusCode == 0;
    }

    // type 2 always counts as failed; a canceled entry does unless its status code is excluded below
    public boolean isFailed() {
        if (type == 2) {
            return true;
        } else {
            // A canceled entry is failed unless its status is 1008, 2008, 2009, 2011 or 2012.
            if (isCanceled() && statusCode != 1008) {
                if (isCanceled() && (statusCode == 2008 || statusCode == 2011) || (isCanceled() && (statusCode == 2009 || statusCode == 2012))) {
                    return false;
                }
                return true;
            }
            return false;
        }
    }

    public boolean isPendingOrDone() {
        return isQueued() || isSucceeded();
    }


    public RequestEntry copy() {
        // request must be non-null here, since copy() is called on it.
        RequestEntry copy = new RequestEntry(cacheId, type, statusCode, url, request.copy(), bytesDone, startedAt, expiresAt, updatedAt);
        return copy;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (obj == null || getClass() != obj.getClass()) return false;

        RequestEntry entry = (RequestEntry) obj;

        // Identity is cacheId alone, so all entries still at the default -1 are equal to each
        // other.
        return (Objects2.equal(cacheId, entry.cacheId));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{cacheId});
    }
}
