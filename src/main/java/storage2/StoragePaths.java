/*
 * Finds storage directories on each volume. It asks the platform for the app's per-volume external
 * files and media dirs and cuts each one just after the app's package folder, then derives
 * secondary volume roots by removing the path suffix that those dirs share. fillRoots puts the
 * primary external storage root, the secondary roots and the trimmed media dirs into a caller's
 * empty list.
 */
package storage2;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import textcheck.TextChecks;
import io.files.PathUtils;

public class StoragePaths {
    public String packagePathMarker;
    public Context context;

    public StoragePaths(Context context) {
        this.context = context.getApplicationContext();

        String separator = PathUtils.separator;
        // Wrapping the package name in separators makes the match a whole path segment, e.g.
        // package a.b gives /a.b/, which does not match /xa.b/.
        packagePathMarker = separator + context.getPackageName() + separator;
    }

    public List<String> getExternalFilesPaths() {
        ArrayList<String> fileDirs = new ArrayList<String>(8);

        File[] filesArray = context.getExternalFilesDirs(null);
        for (File i : filesArray) {
            // Volumes that are not currently available come back as null entries and are skipped.
            if (i != null) {
                String path = i.getAbsolutePath();
                path = trimToMountRoot(path);
                fileDirs.add(path);
            }
        }
        return fileDirs;
    }

    public List<String> getExternalMediaPaths() {
        // getExternalMediaDirs needs API 21, so older devices get an empty list.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return new ArrayList<String>();
        }

        ArrayList<String> fileDirs = new ArrayList<String>(8);
        File[] filesArray = context.getExternalMediaDirs();
        for (File i : filesArray) {
            if (i != null) {
                String path = i.getAbsolutePath();
                path = trimToMountRoot(path);
                fileDirs.add(path);
            }
        }
        return fileDirs;
    }

    public String trimToMountRoot(String path) {
        int pathMarkerStart;
        // lastIndexOf uses the last occurrence, and a path without the marker is returned
        // unchanged.
        pathMarkerStart = path.lastIndexOf(packagePathMarker);
        int subPathStart = -1;
        if (pathMarkerStart != -1) {
            subPathStart = pathMarkerStart + packagePathMarker.length();
            // Stepping back over the marker's trailing separator keeps the package folder:
            // /storage/emulated/0/Android/data/a.b/files becomes
            // /storage/emulated/0/Android/data/a.b.
            subPathStart -= PathUtils.separator.length();
        }

        if (subPathStart != -1) {
            path = path.substring(0, subPathStart);
        }
        return path;
    }

    public List<String> getStorageRoots() {
        ArrayList<String> fileDirs = new ArrayList<String>(4);


        File primaryRoot = Environment.getExternalStorageDirectory();
        // The primary root comes from Environment, which is why getSecondaryRoots leaves out the
        // first files dir.
        fileDirs.add(primaryRoot.getPath());

        List<String> secondaryRoots = getSecondaryRoots();
        fileDirs.addAll(secondaryRoots);


        return fileDirs;
    }

    // derives secondary storage roots by stripping the suffix that all app files dirs share
    public List<String> getSecondaryRoots() {
        List<String> fileDirs = getExternalFilesPaths();

        int postfixLength = 0;
        {
            HashSet<String> postfixSet = new HashSet<String>(fileDirs.size());

            // With fewer than two volumes there is no pair to compare, so no secondary roots are
            // returned.
            if (fileDirs.size() < 2) {
                return Collections.emptyList();
            }

            for (int i = 1; i < fileDirs.size(); i++) {
                String a = fileDirs.get(i - 1);
                String b = fileDirs.get(i);

                // j counts the trailing characters that a and b share, stopping at the first
                // mismatch or at the end of the shorter string.
                int length = Math.min(a.length(), b.length());
                int j = 0;
                for (; j < length; j++) {
                    if (a.charAt(a.length() - j - 1) != b.charAt(b.length() - j - 1))
                        break;
                }

                // When TextChecks.isBoundaryAt reports a boundary at the character just before the
                // shared suffix in either string, the suffix is shortened by one character.
                if (TextChecks.isBoundaryAt(a, a.length() - j - 1) || TextChecks.isBoundaryAt(b, b.length() - j - 1)) {
                    j--;
                }

                String postfix = a.subSequence(a.length() - j, a.length()).toString();
                postfixSet.add(postfix);
                // postfixLength keeps only the last pair's value; it holds for every entry because
                // the check below requires every pair to give the same postfix.
                postfixLength = postfix.length();
            }

            // When the pairs give different suffixes, the dirs do not share one layout, so no
            // roots are derived.
            if (postfixSet.size() != 1) {
                return Collections.emptyList();
            }
        }

        List<String> secondaryRoots = new ArrayList<String>(fileDirs.size() - 1);
        for (int i = 1; i < fileDirs.size(); i++) {
            String item = fileDirs.get(i);
            // If the shared suffix is /Android/data/a.b, then /storage/1234-5678/Android/data/a.b
            // becomes /storage/1234-5678.
            secondaryRoots.add(item.subSequence(0, item.length() - postfixLength).toString());
        }

        // Roots are sorted by plain string order, not by the order in which the platform listed
        // the volumes.
        Collections.sort(secondaryRoots);
        return secondaryRoots;
    }

    public void fillRoots(List<String> roots) {
        // Only an empty list is filled, so calling this again on the same list adds no duplicates.
        if (!roots.isEmpty()) {
            return;
        }

        roots.addAll(getStorageRoots());
        roots.addAll(getExternalMediaPaths());
    }

    public boolean isSameFile(String left, String right) {
        // The answer rests entirely on whether PathUtils.getRelativePath returns a non-null path
        // for the pair.
        String relative = PathUtils.getRelativePath(new File(left), new File(right));
        return relative != null;
    }
}
