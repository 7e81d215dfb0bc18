/*
 * Accepts file names that start with "MediaDataBox" and rejects null names. The shared INSTANCE is
 * the filter used when clearing the temp directory.
 */
package media.transcode;

import java.io.File;
import java.io.FilenameFilter;

public final class TempBoxFileFilter implements FilenameFilter {
    public static final TempBoxFileFilter INSTANCE = new TempBoxFileFilter();

    @Override
    public boolean accept(File dir, String name) {
        return name != null && name.startsWith("MediaDataBox");
    }
}
