/*
 * Pairs a TrackFormat with the ordered SegmentInfo list gathered for it by
 * TrackExtractor.buildTrackGroups. getDisplayName falls through three sources: the formatted
 * label, then a formatted MIME type found from sampleMime, then the host of the first sample's
 * URL; with none of these and no samples it returns the empty string.
 */
package app.media.net;

import java.util.Arrays;
import java.util.List;

import mime.MimeTypeHelper;
import text.LabelFormatter;
import base.Objects2;
import web.urlutil.UrlUtils;

public class TrackGroup {
    public TrackFormat format;
    public List<SegmentInfo> samples;

    public TrackGroup(TrackFormat format, List<SegmentInfo> samples) {
        this.format = format;
        this.samples = samples;
    }

    public String getDisplayName() {
        String name = format.label != null && format.label.length() > 0 ? LabelFormatter.format(format.label) : null;
        if (name != null && !name.isEmpty()) return name;

        if (format.sampleMime != null && format.sampleMime.length() > 0) {
            String mimeType = MimeTypeHelper.getMimeType(format.sampleMime);
            if (mimeType != null && mimeType.length() > 0) {
                name = LabelFormatter.format(mimeType);
            }
        }

        if (name == null || name.length() <= 0) {
            name = "";
        }

        if (name.isEmpty() && samples.size() > 0) {
            String url = samples.get(0).url;
            return UrlUtils.getHost(url);
        }
        
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || TrackGroup.class != o.getClass()) return false;

        TrackGroup group = (TrackGroup) o;
        return
                Objects2.equal(format, group.format)
                        && Objects2.equal(samples, group.samples);
    }

    @Override
    public int hashCode() {
        // Hashes only the format, which stays consistent with equals because equal groups always
        // have equal formats.
        return Arrays.hashCode(new Object[]{format});
    }
}
