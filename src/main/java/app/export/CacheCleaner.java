/*
 * Wraps a TokenStore built from a cancel token and deletes media files by path; OrderedForwarder
 * reorders each range report before passing it on to another RangeListener.
 */
package app.export;

import java.io.File;
import java.util.List;

import common.CancelToken;
import media.MediaInfo;
import storage.TokenStore;

public abstract class CacheCleaner {
    public TokenStore store;

    public CacheCleaner(CancelToken token) {
        store = new TokenStore(token);
    }

    public boolean isReady() {
        return store.isReady();
    }

    /**
     * A null path is skipped, so deleteAll passes over items that have no path.
     */
    public void deleteFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }

    public void deleteAll(List<MediaInfo> items) {
        for (MediaInfo item : items) {
            deleteFile(item.path);
        }
    }

    public static class OrderedForwarder implements RangeListener {
        public RangeListener listener;
        public OrderedForwarder(RangeListener original) {
            listener = original;
        }
        @Override
        public void onRange(int x, int y) {
            // The first value becomes the smaller of the two, so onRange(5, 3) arrives as (3, 3).
            listener.onRange(Math.min(x, y), y);
        }
    }
}
