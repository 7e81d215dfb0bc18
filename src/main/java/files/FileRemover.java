package files;

import java.io.File;

/**
 * Removes a file, or a folder with everything in it (tab screenshots, an HLS/DASH download's
 * segment folder).
 */
public class FileRemover {
    public File file;

    public FileRemover(File file) {
        this.file = file;
    }

    public FileRemover(String path) {
        this(new File(path));
    }

    public boolean deleteRecursively() {
        return deleteTree(file);
    }

    public boolean delete() {
        return deleteTree(file);
    }

    private static boolean deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        return f.delete();
    }
}
