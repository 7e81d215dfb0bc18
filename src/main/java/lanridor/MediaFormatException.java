/*
 * Checked exception with no message. Neither MediaFormat argument may be null, because the
 * constructor reads each one.
 */
package lanridor;

import android.media.MediaFormat;

public class MediaFormatException extends Exception {
    public MediaFormatException(MediaFormat pprec, MediaFormat pnext, int state) {
        super();
        pprec.getString(MediaFormat.KEY_MIME);
        pnext.getString(MediaFormat.KEY_MIME);
    }
}
