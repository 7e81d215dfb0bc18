package volumes;

import android.os.Build;

import java.util.List;

import app.storage2.DownloadsPathFinder;
import app.storage2.ExtraPathFinder;
import app.storage2.MediaDirPathFinder;
import app.storage2.RootPathFinder;
import app.storage2.StoragePathFinder;
import appcontext.AdBlockPrefsHolder;
import io.files.PathUtils;
import storage2.PathFilter;
import storage2.StoragePaths;

/**
 * The device's storage roots and the rule for which of them need the storage permission, chosen
 * by what the Android version lets an app write.
 */
public class StorageVolumes {
    public static StorageVolumes instance;

    public PathFilter pathFilter;

    public StorageVolumes(StoragePaths paths) {
        if (Build.VERSION.SDK_INT >= 30) {
            // scoped storage: the public Downloads folders, no permission to ask for
            pathFilter = new DownloadsPathFinder(paths);
        } else if (Build.VERSION.SDK_INT == 29) {
            pathFilter = new MediaDirPathFinder(paths.context, paths);
        } else if (Build.VERSION.SDK_INT >= 23) {
            pathFilter = new RootPathFinder(paths);
        } else {
            pathFilter = new ExtraPathFinder(paths);
        }
    }

    public static synchronized StorageVolumes getInstance() {
        if (instance == null) {
            instance = new StorageVolumes(new StoragePaths(AdBlockPrefsHolder.application));
        }
        return instance;
    }

    public boolean needsStoragePermission(String path) {
        return pathFilter.accept(path);
    }

    public boolean isOnSdCard(String path) {
        List<String> secondary = ((StoragePathFinder) pathFilter).secondaryPaths;
        return !((StoragePathFinder) pathFilter).findLongestMatch(path, secondary).equals(PathUtils.separator);
    }
}
