package app.download.model;

import java.util.Arrays;

import base.Objects2;

/**
 * A download_mpeg_dash_manifest_info row: path holds minBufferTime, name the profiles.
 */
public class FileItem {
    public long id;
    public long path;
    public String name;

    public FileItem(long id, long path, String name) {
        this.id = id;
        this.path = path;
        this.name = name;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (obj == null || getClass() != obj.getClass()) return false;

        return Objects2.equal(id, ((FileItem) obj).id);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{id});
    }
}
