package app.download.model;

import java.io.Serializable;
import java.util.Arrays;

import base.Objects2;
import io.files.PathUtils;
import valnonix.apps.libcommon.http.HttpRequest;
import utils.CommonUtils;

/**
 * The status field holds the state: 0 queued, 1 running, 2 failed, 3 paused and 4 canceled.
 * subStatus refines it.
 */
public class RequestEntry implements Serializable {


    public long id;
    public String path;
    public String fileName;
    public HttpRequest request;
    public int status;
    public long bytesDone;
    public int subStatus;

    public long downloaded;
    public long auxProgress;
    public long size;

    public boolean isCanceledByUser() {
        // Only a canceled entry with sub-status 2004 counts as canceled by the user.
        return isCanceled() && subStatus == 2004;
    }


    public RequestEntry(String path_, HttpRequest request_) {
        // Defaults are id -1, queued with sub-status 0, no bytes and downloaded 0. size and
        // auxProgress are -1, so hasSize() is false.
        this(-1, 0/*status_*/, 0/*subStatus*/, path_, request_, 0/*bytes*/, 0, -1, -1);
    }

    public RequestEntry(long id_, int status_, int subStatus_, String path_, HttpRequest request_, long downloaded_, long size_, long auxProgress_) {
        this(id_, status_, subStatus_, path_, request_, 0, downloaded_, size_, auxProgress_);
    }

    public RequestEntry(long id_, int status, int subStatus, String path, HttpRequest request_,
                        long bytesDone, long downloaded_, long size_, long auxProgress_) {
        id = id_;
        this.status = status;
        this.subStatus = subStatus;

        request = request_;
        this.bytesDone = bytesDone;
        downloaded = downloaded_;
        size = size_;
        auxProgress = auxProgress_;


        // fileName is computed from path only here; assigning path later does not update it.
        fileName = CommonUtils.removeHiddenPrefix(PathUtils.getFileName(path));
        this.path = path;
    }

    public boolean hasSize() {
        return size >= 0;
    }

    public boolean isRunning() {
        return status == 1;
    }

    public boolean isQueued() {
        return status == 0;
    }

    public boolean isQueuedOrRunning() {
        return isQueued() || isRunning();
    }

    public boolean isCanceled() {
        return status == 4;
    }

    public boolean isPaused() {
        return status == 3;
    }

    public boolean isPausedOrCanceled() {
        return isPaused() || isCanceled();
    }


    public boolean isSucceeded() {
        // Success means status 1 with sub-status 0; no other status counts.
        return isRunning() && subStatus == 0;
    }

    // status 2 always counts as failed; a canceled entry does unless its sub-status is excluded below
    public boolean isFailed() {
        if (status == 2) {
            return true;
        } else {
            // A canceled entry is failed unless its sub-status is 1008, 2008, 2009, 2011 or 2012.
            if (isCanceled() && subStatus != 1008) {
                if (isCanceled() && (subStatus == 2008 || subStatus == 2011) || (isCanceled() && (subStatus == 2009 || subStatus == 2012))) {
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
        RequestEntry copy = new RequestEntry(id, status, subStatus, path, request.copy(), bytesDone, downloaded, size, auxProgress);
        return copy;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (obj == null || getClass() != obj.getClass()) return false;

        RequestEntry entry = (RequestEntry) obj;

        // Identity is id alone, so all entries still at the default -1 are equal to each
        // other.
        return (Objects2.equal(id, entry.id));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{id});
    }
}
