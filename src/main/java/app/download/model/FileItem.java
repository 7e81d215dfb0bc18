/*
 * Carries one manifest info row; equals and hashCode look only at id, so two copies of the same
 * row with different minBufferTime or profiles are equal and hash alike.
 */
package app.download.model;

import java.util.Arrays;

import base.Objects2;

/**
 * A download_mpeg_dash_manifest_info row.
 */
public class FileItem {
    public long id;
    public long minBufferTime;
    public String profiles;

    public FileItem(long id, long minBufferTime, String profiles) {
        this.id = id;
        this.minBufferTime = minBufferTime;
        this.profiles = profiles;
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
