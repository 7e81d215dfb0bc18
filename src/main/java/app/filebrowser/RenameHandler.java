/*
 * Renames a file shown in the browser. A hidden prefix is added when the file's parent counts as
 * stale. Empty names, unchanged names and names already taken are rejected with localized
 * InvalidNameException messages. After the rename on disk, the media scanner indexes the new path
 * and drops the old one, and the selection is cleared before the list refreshes.
 */
package app.filebrowser;

import java.io.File;
import java.io.IOException;

import dialogs.DialogFactory;
import io.archive.Download;
import io.files.PathUtils;
import media.MediaScanner;
import valnonix.apps.vd.R;
import valnonix.apps.vd.application.MyApplication;
import util.Utils;
import utils.CommonUtils;
import errors.InvalidNameException;

/**
 * Validates a new name and renames a file in the browser's folder.
 */
public class RenameHandler implements DialogFactory.RenameListener {
    public final FileListAdapter browser;

    public RenameHandler(FileListAdapter browser) {
        this.browser = browser;
    }

    @Override
    public void rename(String newName, Download file) throws InvalidNameException, IOException {
        // A name that isn't empty gets the hidden prefix before the other checks, so they test the
        // prefixed name.
        if (newName.length() > 0 && Utils.isStaleFile(file.file.getParent())) {
            newName = CommonUtils.addHiddenPrefix(newName);
        }
        // The target is built from the browser's current folder, not from the file's own parent
        // directory.
        File dstFile = resolveFile(newName);
        String oldFileName = file.getName();
        if (newName.length() == 0) {
            throw new InvalidNameException(browser.activity.getString(R.string.renameNoNameError));
        } else if (newName.equals(oldFileName)) {
            throw new InvalidNameException(browser.activity.getString(R.string.renameSameNameError));
        } else if (resolveFile(newName).exists()) {
            throw new InvalidNameException(browser.activity.getString(R.string.renameAlreadyExistsError));
        } else {
            String oldFilePath = file.file.getAbsolutePath();
            // A failed renameTo throws before the media store or the selection is touched.
            if (!file.file.renameTo(dstFile)) {
                throw new IOException("Can't rename, unknown file error");
            }
            MediaScanner scanner = MyApplication.getInstance().getMediaScanner();
            scanner.scanPath(dstFile.getAbsolutePath());
            scanner.removeFromMediaStore(oldFilePath);
            // The selection is cleared because the selected entries still refer to the old name.
            browser.selectedFiles.clear();
            browser.refresh();
        }
    }

    public final File resolveFile(String path) {
        if (path.equals(".")) {
            return new File(browser.folderPath);
        } else if (path.equals("..")) {
            return new File(PathUtils.getParentPath(browser.folderPath));
        } else {
            return new File(browser.folderPath, path);
        }
    }
}
