/*
 * Hands out thumbnail futures for files and runs each one on the calling thread before returning
 * it, so every returned future is already done. A file that has a cache entry is answered from the
 * cache; otherwise a ThumbnailLoadCallable makes the thumbnail and fills the cache. Because load
 * is synchronized, loads on one manager run one at a time.
 */
package app.thumbnail;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import app.permission.PermissionChecker;
import selection.SelectorFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * A central class for managing media thumbnails (and caching)
 */

public class ThumbnailManager {
    public Resources resources;
    public ContentResolver resolver;
    public MediaThumbnails mediaThumbs;
    /**
     * Checked by ThumbnailLoadCallable for storage permission before any MediaStore query.
     */
    public PermissionChecker cache;
    public SelectorFactory selector;
    /**
     * Futures for loads in progress, keyed by file; an entry lives only while its load runs.
     */
    public Map<File, Future<Drawable>> futures;
    public ThumbnailCache storage;
    public ThumbnailManager(Context context, SelectorFactory finder, ThumbnailCache storage) {
        futures = new HashMap<>(4);
        resources = context.getResources();
        resolver = context.getContentResolver();
        mediaThumbs = new MediaThumbnails(context);
        cache = new PermissionChecker(context);

        selector = finder;
        this.storage = storage;
    }
    public synchronized Future<Drawable> load(File file, Drawable fallback) {
        boolean flag;
        if (futures.containsKey(file)) {
            return futures.get(file);
        }
        ThumbnailCache storage = this.storage;
        synchronized (storage) {
            flag = storage.entries.containsKey(file);
        }
        if (flag) {
            // A cache hit is answered by reading the entry, with no thumbnail work.
            FutureTask task = new FutureTask<>(new FileDecodeCallable(this, file));
            task.run();
            return task;
        }
        FutureTask future = new FutureTask<>(new ThumbnailLoadCallable(this, file, fallback));

        // Registered before running so that the callable's final remove clears this entry. A load
        // that failed before that remove is cleared here, so the next load tries again.
        futures.put(file, future);
        future.run();
        futures.remove(file);
        return future;
    }
}
