/*
 * Describes one media segment by its url, offset, durationUs and whether it is an init segment,
 * with value equality and a readable text form.
 */
package app.media.net;

import java.util.Arrays;

import base.Objects2;

public class SegmentInfo {

    public boolean isInit;
    public String url;
    public long offset;
    public long durationUs;

    public SegmentInfo(boolean isInit, String url, long offset, long durationUs) {
        this.isInit = isInit;
        this.url = url;
        this.offset = offset;
        this.durationUs = durationUs;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(o == null || SegmentInfo.class != o.getClass()) return false;
        SegmentInfo i = (SegmentInfo) o;
        return Objects2.equal(isInit, i.isInit) &&
                Objects2.equal(url, i.url) &&
                Objects2.equal(this.offset, i.offset) &&
                Objects2.equal(this.durationUs, i.durationUs);
    }

    @Override
    public int hashCode() {
        // Hashes only url while equals compares all four fields, so equal objects still share a
        // hash. Segments of one URL at different offsets share a hash but are not equal.
        return Arrays.hashCode(new Object[]{url});
    }

    @Override
    public String toString() {
        // Produces, for example, { isInit: true, url: a, offset: 0, durationUs: 5 }.
        final StringBuilder builder = new StringBuilder();
        builder.append("{ ");

        builder.append("isInit: ")
                .append(this.isInit)
                .append(", ");

        builder.append("url: ")
                .append(this.url)
                .append(", ");

        builder.append("offset: ")
                .append(this.offset)
                .append(", ");

        builder.append("durationUs: ")
                .append(this.durationUs)
                .append(" }");

        return builder.toString();
    }
}
