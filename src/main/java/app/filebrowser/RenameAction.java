package app.filebrowser;

import java.io.File;
import java.io.IOException;

import valnonix.apps.vd.R;
import valnonix.apps.vd.application.MyApplication;

import io.archive.Download;
import dialogs.DialogFactory;
import errors.InvalidNameException;
import io.files.PathUtils;
import media.MediaScanner;
import util.Utils;
import utils.CommonUtils;

/**
 * Implementation of {@link DialogFactory.RenameListener} that is used when renaming
 * a file from the file browser.
 */
public class RenameAction implements DialogFactory.RenameListener {

    public final FileListAdapter2.MoreActionsMenu holder;

    public RenameAction(FileListAdapter2.MoreActionsMenu holder) {
        this.holder = holder;
    }

    @Override
    public void rename(String name, Download item) throws InvalidNameException, IOException {
        // A name that isn't empty gets the hidden prefix before the other checks, so the target
        // path and the same-name test both use the prefixed name.
        if (name.length() > 0 && Utils.isStaleFile(item.file.getParent())) {
            name = CommonUtils.addHiddenPrefix(name);
        }
        // Take care of special folders.
        File destFile = resolveTarget(name);
        String oldName = item.getName();

        // Validate the name before renaming the file.
        if (name.length() == 0) {
            throw new InvalidNameException(holder.owner.activity.getString(R.string.renameNoNameError));
        } else if (name.equals(oldName)) {
            throw new InvalidNameException(holder.owner.activity.getString(R.string.renameSameNameError));
        } else if (resolveTarget(name).exists()) {
            throw new InvalidNameException(holder.owner.activity.getString(R.string.renameAlreadyExistsError));
        } else {
            // renameTo reports failure only by returning false, which is turned into an
            // IOException.
            if (item.file.renameTo(destFile)) {
                // Refresh the renamed file in the MediaStore
                MediaScanner mediaScanner = MyApplication.getInstance().getMediaScanner();
                File oldPath = item.file;

                final String path = oldPath.getAbsolutePath();
                // item.file still holds the old path, so the new file is scanned and the old entry
                // is removed.
                mediaScanner.scanPath(destFile.getAbsolutePath());
                mediaScanner.removeFromMediaStore(path);

                // Refresh the file list view.
                holder.owner.refresh();
            } else {
                throw new IOException("Can't rename, unknown file error");
            }
        }
    }

    /**
     * Helper method for parsing special input requests such as: "."; ".." etc.
     *
     * @param filePath The path to check.
     * @return Final path to this item (might be in a special folder or as normal path).
     */
    public final File resolveTarget(String filePath) {
        // Any other name is resolved relative to currentPath.
        File destFile;

        if (filePath.equals(".")) {
            destFile = new File(holder.owner.currentPath);
        } else if (filePath.equals("..")) {
            destFile = new File(PathUtils.getParentPath(holder.owner.currentPath));
        } else {
            destFile = new File(holder.owner.currentPath, filePath);
        }

        return destFile;
    }
}
