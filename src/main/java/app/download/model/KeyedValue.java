package app.download.model;

import java.util.Arrays;

import app.media.net.TrackFormat;
import common.ObjectEquality;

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

        // value takes part in equality but not in hashCode, which is still consistent since equal
        // entries share an id.
        return (ObjectEquality.areEqual(id, entry.id) && ObjectEquality.areEqual(value, entry.value));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{id});
    }
}
