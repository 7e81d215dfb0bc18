/*
 * Pairs a display label with a TrackFormat, as sorted by RepresentationComparator; equality needs
 * both to match.
 */
package app.media.net;

import base.Objects2;

public class TrackKey {
    public String label;
    public TrackFormat key;

    public TrackKey(String label, TrackFormat key) {
        this.label = label;
        this.key = key;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || TrackKey.class != o.getClass()) return false;

        TrackKey item = (TrackKey) o;
        return Objects2.equal(label, item.label)
                && Objects2.equal(key, item.key);
    }

    @Override
    public String toString() {
        return "description: " + label
                + ", id: " + key;
    }

    @Override
    public int hashCode() {
        // Hashing only the format keeps equal keys hashing alike, while keys that differ only in
        // label share a bucket.
        return Objects2.hash(key);
    }
}
