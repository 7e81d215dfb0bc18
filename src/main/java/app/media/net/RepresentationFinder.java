/*
 * Returns the first format, in list order, whose track type is video, or null when there is none.
 */
package app.media.net;

import java.util.List;

public class RepresentationFinder {
    public static TrackFormat findVideoFormat(List<TrackFormat> formats) {
        for (TrackFormat format : formats) {
            if (format.isVideo()) {
                return format;
            }
        }

        return null;
    }
}
