/*
 * Checked exception that keeps a format's MIME type, or an empty string when the format is null.
 */
package lanridor;

import android.media.MediaFormat;

public class MimeException extends Exception {
    public String mime;

    public MimeException(String message, MediaFormat format) {
        super(message);
        this.mime = format == null ? "" : format.getString(MediaFormat.KEY_MIME);
    }
}
