package mime;

public class MimeTypeHelper {
    /**
     * A short name for a sample MIME type: its subtype in upper case, e.g. "video/avc" gives "AVC".
     * Null when the type has no subtype.
     */
    public static String getMimeType(String sampleMime) {
        int slash = sampleMime.indexOf('/');
        if (slash == -1 || slash == sampleMime.length() - 1) {
            return null;
        }
        return sampleMime.substring(slash + 1).toUpperCase();
    }
}
