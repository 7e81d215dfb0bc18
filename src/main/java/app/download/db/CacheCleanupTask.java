/*
 * Singleton Runnable that recursively deletes the tab screenshot directory, the same file cleanup
 * ClearTabsOp does, but without touching the tabs table.
 */
package app.download.db;

import app.collections.ScreenshotFiles;
import files.FileRemover;

public final class CacheCleanupTask implements Runnable {

    public static final CacheCleanupTask INSTANCE = new CacheCleanupTask();

    @Override
    public final void run() {
        // delete stored tab screenshots
        ScreenshotFiles sf = new ScreenshotFiles();
        new FileRemover(sf.getScreenshotDir()).deleteRecursively();
    }
}
