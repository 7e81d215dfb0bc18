/*
 * Orders two kinds of objects depending on mode. Mode 0 sorts caption entries by ascending
 * priority. Any other mode sorts downloads with directories before files, and then by name
 * ignoring case. The comparator is raw, so passing objects of the wrong type for the mode throws
 * ClassCastException.
 */
package app.media.decoding;

import io.archive.Download;

import java.util.Comparator;

public final class SubtitleOrderComparator implements Comparator {
    public static final SubtitleOrderComparator byTimestamp = new SubtitleOrderComparator(0);
    public static final SubtitleOrderComparator byNameDirectoriesFirst = new SubtitleOrderComparator(1);
    public final int mode;

    public SubtitleOrderComparator(final int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(final Object left, final Object right) {
        switch (this.mode) {
            case 0: {
                final CaptionDecoder.TimedEntry entry = (CaptionDecoder.TimedEntry)left;
                final CaptionDecoder.TimedEntry entry2 = (CaptionDecoder.TimedEntry)right;
                final CaptionDecoder.TimedEntry timedEntry = entry;
                final CaptionDecoder.TimedEntry timedEntry2 = entry2;
                // Integer.compare avoids the overflow that subtracting two priorities could cause.
                return Integer.compare(timedEntry.priority, timedEntry2.priority);
            }
            default: {
                final Download download = (Download)left;
                final Download download2 = (Download)right;
                // Example: the directory "docs" sorts before the file "Apple.txt", while the files
                // "b.txt" and "A.txt" sort as "A.txt" first.
                if (download.isDirectory() && !download2.isDirectory()) {
                    return -1;
                }
                if (!download.isDirectory() && download2.isDirectory()) {
                    return 1;
                }
                return download.getName().compareToIgnoreCase(download2.getName());
            }
        }
    }
}
