/*
 * Holds the file picker's settings, shared through the activity, so callers set them before the
 * dialog reads them.
 */
package app.filepicker;

import androidx.lifecycle.ViewModel;

import java.io.FilenameFilter;

import picker.FileNameFormatter;
import picker.FilePickerCallback;

public class FilePickerViewModel extends ViewModel {
    public String title;
    public String pendingFileName;
    public FileNameFormatter nameFormatter;
    /**
     * Receives the selected file when the positive button is pressed.
     */
    public FilePickerCallback labelFormatter;
    public boolean allowCreate;
    public String rootPath;
    public boolean showHidden;
    public boolean showPathHeader;
    public FilenameFilter filter;
}
