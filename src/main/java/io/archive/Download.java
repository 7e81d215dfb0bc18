package io.archive;

import io.files.MediaTypes;
import io.files.PathUtils;

import java.io.File;

/**
 * One row of the file list: a file or folder on disk. Equal by path, so sets of items survive
 * a reload of the list.
 */
public abstract class Download {

    public File file;

    public Download(File file) {
        this.file = file;
    }

    public String getName() {
        return file.getName();
    }

    public String getPath() {
        return file.getAbsolutePath();
    }

    public abstract long length();

    public abstract long lastModified();

    public abstract boolean isDirectory();

    public abstract boolean isFile();

    public abstract boolean isFileDirectory();

    public abstract boolean isHiddenDirectory();

    public abstract boolean isLinkedDirectory();

    public long getLastModified() {
        return lastModified();
    }

    public boolean isFolder() {
        return isDirectory();
    }

    /** An HLS/DASH download folder (segments and their playlist). */
    public boolean isPlaylist() {
        return isLinkedDirectory();
    }

    public boolean isAudio() {
        return isLinkedDirectory();
    }

    public boolean isVideo() {
        return isFile() && MediaTypes.isVideoExtension(PathUtils.getExtension(getName()));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Download && getPath().equals(((Download) o).getPath());
    }

    @Override
    public int hashCode() {
        return getPath().hashCode();
    }
}
