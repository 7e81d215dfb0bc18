/*
 * Orders TrackKey objects by their TrackFormat: wider first when both widths are known and differ,
 * otherwise higher bitrate first, so sorting puts the largest representation at the front.
 */
package app.media.net;

import java.util.Comparator;

public class RepresentationComparator implements Comparator {
    public RepresentationComparator(TrackPicker picker) {}

    @Override
    public int compare(Object o1, Object o2) {
        TrackKey a = (TrackKey) o1;
        TrackKey b = (TrackKey) o2;
        TrackFormat f1 = a.key;
        TrackFormat f2 = b.key;

        if (f1.hasWidth() && f2.hasWidth() && f1.width != f2.width) {
            return f2.width - f1.width;
        }

        return f2.bitrate - f1.bitrate;
    }
}
