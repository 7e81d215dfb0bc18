/*
 * Holds a long id paired with a TrackFormat value, comparing both fields for equality but hashing
 * the id alone.
 */
package app.download.model;

import java.util.Arrays;

import app.media.net.TrackFormat;
import base.Objects2;

public class KeyedValue {
    public long id;
    public TrackFormat value;

    public KeyedValue(long id_, TrackFormat value) {
        id = id_;
        this.value = value;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (obj == null || getClass() != obj.getClass()) return false;

        KeyedValue entry = (KeyedValue) obj;

        return (Objects2.equal(id, entry.id) && Objects2.equal(value, entry.value));
    }

    @Override
    public int hashCode() {
        // Hashing only the id stays consistent with equals, since equal entries always share an
        // id.
        return Arrays.hashCode(new Object[]{id});
    }
}
