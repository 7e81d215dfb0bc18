/*
 * Finds the mount point that holds a file by matching its absolute path against mount points read
 * from /proc/self/mountinfo. The table is cached in a shared list on first use. The longest
 * matching prefix wins, and the root separator is the fallback.
 */
package device;

import io.files.PathUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class MountPoints {

    public static final List<String> mountPoints = new ArrayList<>(32);

    public static String findMountPoint(File file) {
        // The table is read only while the list is empty, so a failed read leaves it empty and the
        // next call tries again.
        if (mountPoints.size() <= 0) {
            try (BufferedReader fr = new BufferedReader(new FileReader("/proc/self/mountinfo"))) {
                String line;
                while (null != (line = fr.readLine())) {
                    String[] parts = line.split("\\s+");
                    // the fifth column holds the mount point
                    if (4 < parts.length) {
                        mountPoints.add(PathUtils.ensureTrailingSeparator(parts[4]));
                    }
                }
            } catch (Exception e) {
            }
        }
        String mountPoint = PathUtils.separator;
        String path = PathUtils.ensureTrailingSeparator(file.getAbsolutePath());
        for (String point : mountPoints) {
            // The length check keeps the deepest match, so a path under a nested mount beats the
            // root entry.
            if (path.startsWith(point) && point.length() > mountPoint.length()) {
                mountPoint = point;
            }
        }
        return mountPoint;
    }
}
