/*
 * Reads the drawable already cached for a file from the manager's ThumbnailCache;
 * ThumbnailManager.load runs it only after finding an entry for that file.
 */
package app.thumbnail;

import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.concurrent.Callable;

public final class FileDecodeCallable implements Callable {
    public final ThumbnailManager loader;
    public final File file;

    public FileDecodeCallable(ThumbnailManager thumbnailManager, File file) {
        this.loader = thumbnailManager;
        this.file = file;
    }

    @Override
    public final Object call() {
        return (Drawable) this.loader.storage.get(this.file);
    }
}
