package app.media.decoding;

/**
 * Caption decoding state; its entries are ordered by SubtitleOrderComparator.byTimestamp.
 */
public class CaptionDecoder {

    /**
     * A decoded caption entry: a lower priority comes first.
     */
    public static class TimedEntry {
        public int priority;
    }
}
