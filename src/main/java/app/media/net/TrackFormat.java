/*
 * Value type describing one track as read from a DASH representation: track type, label, sample
 * MIME type, language, role and selection flags, size and bitrate. equals and hashCode cover all
 * nine fields, which lets TrackExtractor drop repeated formats with a HashSet and find a chosen
 * format's representations again by value.
 */
package app.media.net;

import java.io.Serializable;
import java.util.Arrays;

import base.Objects2;

public class TrackFormat implements Serializable {
    public int trackType;
    public String label;
    public String sampleMime;
    public String language;
    public int roleFlags;
    public int width;
    public int height;
    public int selectionFlags;
    public int bitrate;

    public TrackFormat(int trackType, String label, String sampleMime, String language, int roleFlags, int width, int height, int selectionFlags, int bitrate) {
        this.trackType = trackType;
        this.label = label;
        this.sampleMime = sampleMime;
        // Language is stored lowercased, and "und", the ISO 639-2 code for an undetermined
        // language, becomes null, so "ENG" and "eng" compare equal and "UND" matches a missing
        // language.
        this.language = (language == null
                ? null
                : language.toLowerCase()
        );

        if (this.language != null && this.language.equals("und")) {
            this.language = null;
        }

        this.roleFlags = roleFlags;
        this.width = width;
        this.height = height;
        this.selectionFlags = selectionFlags;
        this.bitrate = bitrate;
    }

    /**
     * -1 is ExoPlayer's Format.NO_VALUE, copied in by TrackExtractor.toFormat when the bitrate or
     * width is unknown.
     */
    public boolean hasBitrate() {
        return bitrate != -1;
    }

    public boolean hasWidth() {
        return width != -1;
    }

    /**
     * trackType is the adaptation set's C.TRACK_TYPE_*: 2 is video and 1 is audio; buildTrackGroups
     * checks the same two values.
     */
    public boolean isVideo() {
        return trackType == 2;
    }

    public boolean isAudioOrVideo() {
        return isAudio() || isVideo();
    }

    public boolean isAudio() {
        return trackType == 1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || TrackFormat.class != o.getClass()) return false;

        TrackFormat that = (TrackFormat) o;
        return
                Objects2.equal(trackType, that.trackType)
                        && Objects2.equal(label, that.label)
                        && Objects2.equal(sampleMime, that.sampleMime)
                        && Objects2.equal(language, that.language)
                        && Objects2.equal(roleFlags, that.roleFlags)
                        && Objects2.equal(width, that.width)
                        && Objects2.equal(height, that.height)
                        && Objects2.equal(selectionFlags, that.selectionFlags)
                        && Objects2.equal(bitrate, that.bitrate);
    }

    @Override
    public int hashCode() {
        // Hashes the same nine fields that equals compares, with the ints boxed into the array.
        return Arrays.hashCode(new Object[]{
                trackType,
                label,
                sampleMime,
                language,
                roleFlags,
                width,
                height,
                selectionFlags,
                bitrate,
        });
    }

    /**
     * Lists every field except selectionFlags, so formats differing only in selection flags print
     * the same.
     */
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("{");
        buffer.append(" ");
        buffer.append(trackType);
        buffer.append(", ");
        buffer.append(label);
        buffer.append(", ");
        buffer.append(sampleMime);
        buffer.append(", ");
        buffer.append(language);
        buffer.append(", ");
        buffer.append(roleFlags);
        buffer.append(", ");
        buffer.append(width);
        buffer.append(", ");
        buffer.append(height);
        buffer.append(", ");
        buffer.append(bitrate);
        buffer.append(" ");
        buffer.append("}");
        return buffer.toString();
    }
}
