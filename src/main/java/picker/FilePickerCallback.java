package picker;

import java.io.File;

/**
 * Receives the file the user picked.
 */
public interface FilePickerCallback {
    void onFileSelected(File file);
}
