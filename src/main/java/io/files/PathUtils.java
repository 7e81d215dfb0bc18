/*
 * String helpers for names and paths built on the platform separator, plus file-system helpers
 * that list a directory and pick an unused name. Extension and base-name logic go through
 * getFileName and treat a dot at index 0 as part of the name, so hidden files have no extension;
 * createUniqueFile relies on these helpers splitting a name the same way.
 */
package io.files;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PathUtils {

    public final static String separator = System.getProperty("file.separator");

    public final static String extensionSeparator = Character.toString('.');

    /**
     * Example: ("a", "txt") and ("a", ".txt") both give "a.txt"; a null or empty extension returns
     * fileName unchanged.
     */
    public static String appendExtension(String fileName, String extension) {
        if (extension != null && extension.length() > 0) {
            StringBuilder sb = new StringBuilder();
            if (extension.startsWith(PathUtils.extensionSeparator)) {
                sb.append(fileName);
            }
            else {
                sb.append(fileName).append('.');
            }
            sb.append(extension);
            return sb.toString();
        }
        return fileName;
    }

    public static String ensureTrailingSeparator(String path) {
        return !path.endsWith(separator) ? path + separator : path;
    }

    /**
     * Drops the one leading dot: "dir/x.tar.gz" gives ".gz" and then "gz"; no extension gives "".
     */
    public static String getExtension(String fileName) {
        String extension = getExtensionWithDot(fileName);
        if (extension.length() > 0) {
            extension = extension.substring(extensionSeparator.length());
        }
        return extension;
    }

    public static String getExtensionWithDot(String fileName) {
        fileName = getFileName(fileName);
        int pos = fileName.lastIndexOf('.');
        String result = "";
        // pos > 0 skips a leading dot, so ".bashrc" has no extension, while "a." yields ".".
        if (pos > 0) {
            result = fileName.substring(pos);
        }
        return result;
    }

    public static List<File> listFiles(String path) {
        // listFiles returns null when the path is not a directory or cannot be read; that case
        // becomes an empty mutable list, while a real listing is a fixed-size list backed by the
        // array.
        final File[] fa = new File(path).listFiles();
        final List<File> lf;
        if (fa == null) {
            lf = new ArrayList<>();
        } else {
            lf = Arrays.asList(fa);
        }
        return lf;
    }

    public static String getFileName(String path) {
        // A path ending in the separator yields an empty name.
        int pos = path.lastIndexOf(separator);
        if (pos != -1) {
            return path.substring(pos + separator.length());
        }
        return path;
    }

    public static String getBaseName(String path) {
        String fileName = getFileName(path);
        int pos = fileName.lastIndexOf('.');
        if (pos > 0) {
            return fileName.substring(0, pos);
        }
        return fileName;
    }

    /**
     * Example with "/": "/a/b/" ignores the trailing separator, finds the slash at index 2 and
     * returns "/a"; "/a" and "a" have no separator after index 0 and return "/".
     */
    public static String getParentPath(String path) {
        int end;
        if (path.endsWith(separator)) {
            end = path.length() - separator.length();
        } else {
            end = path.length();
        }
        int startPos = path.lastIndexOf(separator, end - 1);
        if (startPos > 0) {
            return path.substring(0, startPos);
        }
        return separator;
    }

    public static String getRelativePath(File child, File parent) {
        parent = parent.getAbsoluteFile();
        child = child.getAbsoluteFile();

        // Both paths get a trailing separator so "/a/bc" is not taken as inside "/a/b"; the same
        // path gives "", "/a/b/c" gives "c", and a path outside the parent gives null.
        String parentPath = ensureTrailingSeparator(parent.getPath());
        String childPath = ensureTrailingSeparator(child.getPath());

        String result = null;
        if (childPath.startsWith(parentPath)) {
            int index = parentPath.length();
            result = childPath.substring(index);
            if (result.endsWith(separator) && result.length() > separator.length()) {
                result = result.substring(0, result.length() - separator.length());
            }
        }

        return result;
    }

    public static boolean hasExtension(String path) {
        return getFileName(path).lastIndexOf('.') > 0;
    }

    public static boolean isHidden(String fileName) {
        return getFileName(fileName).startsWith(".");
    }

    public static boolean isSeparator(String token) {
        return token.equals(separator);
    }

    /**
     * Only checks existence and creates nothing; an existing "report.pdf" leads to "report_1.pdf"
     * through "report_1024.pdf", then IOException. ".cfg" has no extension, so it becomes
     * ".cfg_1".
     */
    public static File createUniqueFile(String dir, String fileName) throws IOException {
        File file = new File(dir, fileName);
        if (!file.exists()) {
            return file;
        }
        // Try to get a filename with a suffix
        String baseName = getBaseName(fileName);
        String extension = hasExtension(fileName) ? getExtensionWithDot(fileName) : "";
        for (int i = 1; i <= 1024; i++) {
            String newName = String.format("%s_%d%s", baseName, Integer.valueOf(i), extension);
            File candidate = new File(dir, newName);
            if (!candidate.exists()) {
                return candidate;
            }
        }
        throw new IOException("Unable to create unique filename for: " + new File(dir, fileName));
    }

    /**
     * On failure the returned File names the existing original.
     */
    public static File getUniqueFileOrDefault(final String dir, final String fileName) {
        File file;
        try {
            file = PathUtils.createUniqueFile(dir, fileName);
        } catch (IOException e) {
            // unable to create the file, use the default name
            file = new File(dir, fileName);
        }
        return file;
    }

    public static String truncateName(final String name) {
        // Cuts to 250 UTF-16 chars, which can remove an extension.
        if (name.length() > 250) {
            return name.substring(0, 250);
        }
        return name;
    }
}
