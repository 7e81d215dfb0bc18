/*
 * Supplies a file check that picks out video and image files for the thumbnail walk.
 */
package app.thumbnail;

import app.filecheck.DefaultFileCheck;
import io.files.MediaTypes;
import io.files.PathUtils;
import selection.SelectorFactory;

import java.io.File;

public class MediaFilter implements SelectorFactory {

    /**
     * Remembers a checked file that is a video or an image.
     */
    public static class ImageSelector extends DefaultFileCheck {
        /**
         * Last matching file checked, or null if none matched; each match overwrites it.
         */
        public File file;
        @Override
        public int check(File file) {
            // The type is judged from the name's extension only, not from the file's contents.
            String suffix = PathUtils.getExtension(file.getName());
            if (MediaTypes.isVideoExtension(suffix)
                    || MediaTypes.hasType(suffix, MediaTypes.MediaType.IMAGE)) {
                this.file = file;
                return 3;
            }
            return 1;
        }
    }
}
