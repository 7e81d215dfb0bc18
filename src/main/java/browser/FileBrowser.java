/*
 * Shows one folder of the download area as a list and carries out the toolbar's file actions on
 * it. Each navigateTo builds two adapters for the same folder: the FileListAdapter2 is the one
 * shown, while the FileListAdapter runs paste, folder creation, rename, conversion and merge. Its
 * data changes reach OperationsObserver, which leaves selection mode and reloads the shown list.
 * The copy and cut lists live in one FileBatchProcessor made in onCreateView and kept across
 * folder changes, so a paste can land in another folder.
 */
package browser;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.ads.AdManager;
import app.filebrowser.BrowserRefreshTask;
import app.filebrowser.FileListAdapter;
import app.filebrowser.FileListAdapter2;
import app.filebrowser.RenameHandler;
import app.storage.StorageCheckPresenter;
import app.thumbnail.ThumbnailCache;
import concurrent.AppExecutors;
import dialogs.DialogFactory;
import filetransfer.FileBatchProcessor;
import fragment.BaseFragment;
import io.archive.Download;
import io.files.PathUtils;
import popup.AnchoredPopup;
import settings.AppPreferences;
import settings.BusyListener;
import sorting.SortOrder;
import strings.AppTextProvider;
import ui.menu.PhoneActionsMenu;
import ui.menu.TabletActionsMenu;
import ui.toolbar.ToolbarController;
import valnonix.apps.vd.R;

/**
 * The file view container: one folder's list (FileListAdapter2), the storage warning above it and
 * the toolbar's file actions. Paste, rename, convert and merge of a selection run through a
 * FileListAdapter on the same folder, whose refreshes reload the shown list.
 */
public class FileBrowser extends BaseFragment implements BusyListener<String>, AnchoredPopup.ClickFilter,
        StorageCheckPresenter.PathProvider, FileListAdapter.FolderOpenListener, DialogFactory.SortCallback {

    /**
     * Supplied by the host; the more-actions menus anchor on its toolbar, and onBackPressed asks
     * it whether the search overlay is showing.
     */
    public final ToolbarController toolbarController;
    /**
     * Created once and handed to every adapter pair, so thumbnails stay cached when the folder
     * changes.
     */
    public final ThumbnailCache thumbnailCache = new ThumbnailCache();
    public View rootView;
    public RecyclerView list;
    public View busyView;
    public TextView busyText;
    public StorageCheckPresenter storagePresenter;
    public FileListAdapter2 adapter;
    public FileListAdapter operations;
    public FileBatchProcessor clipboard;
    public Drawable imageIcon;
    public Drawable videoIcon;

    public FileBrowser(ToolbarController toolbarController) {
        this.toolbarController = toolbarController;
    }

    @Override
    public View getView() {
        // Null until onCreateView has run.
        return rootView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.file_vc, container, false);
        list = rootView.findViewById(R.id.fileList);
        list.setLayoutManager(new LinearLayoutManager(context));
        busyView = rootView.findViewById(R.id.fileBusyContainer);
        busyText = rootView.findViewById(R.id.fileBusyText);
        // This fragment is passed as the PathProvider, so the storage warning follows the folder
        // that get() reports.
        storagePresenter = new StorageCheckPresenter(this, (FrameLayout) rootView.findViewById(R.id.fileMessageContainer));
        imageIcon = ContextCompat.getDrawable(context, R.drawable.ic_filetype_image_with_bg_on_surface);
        videoIcon = ContextCompat.getDrawable(context, R.drawable.ic_filetype_video_with_bg_on_surface);
        // Created once per view, not per folder, which is what lets a copy or cut survive
        // navigation.
        clipboard = new FileBatchProcessor(new AppTextProvider(context, 9));
        // Must come last: navigateTo uses the list and the two icons set above.
        navigateTo(AppPreferences.getDownloadDir());
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        getActivity().setTitle(R.string.fileViewContainerTitle);
        // downloads may have finished while another view was shown
        adapter.refresh();
        // The free space may also have changed since the view was last shown.
        storagePresenter.updateState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is still null when the view was never created, and then there is nothing to
        // detach.
        if (adapter != null) {
            detach();
        }
    }

    public final void detach() {
        adapter.hideBanner();
        // AdManager is a singleton, so without these removals the replaced adapters would keep
        // getting refresh callbacks and stay referenced from it.
        AdManager.getInstance().listeners.remove(adapter.refreshListener);
        AdManager.getInstance().listeners.remove(operations.refreshListener);
    }

    /** Shows the folder at path. */
    public void navigateTo(String path) {
        // The previous pair must be detached before it is replaced, or its listeners stay
        // registered.
        if (adapter != null) {
            detach();
        }
        Activity activity = getActivity();
        adapter = new FileListAdapter2(activity, rootView, toolbarController, path, imageIcon, videoIcon,
                thumbnailCache, new Navigator());
        operations = new FileListAdapter(activity, rootView, path, imageIcon, videoIcon, thumbnailCache,
                clipboard, this, this);
        // Keeps the shown list in step with the results of the operations adapter.
        operations.registerAdapterDataObserver(new OperationsObserver());
        list.setAdapter(adapter);
        storagePresenter.updateState();
        // The menu is rebuilt for the new adapter.
        activity.invalidateOptionsMenu();
    }

    @Override
    public void openFolder(String folderPath) {
        navigateTo(folderPath);
    }

    @Override
    public String get() {
        // The folder of the shown adapter, read on each call.
        return adapter.currentPath;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.file_vc_menu, menu);
        // the tablet menu leaves these out to show them in the toolbar
        boolean tablet = isTablet();
        menu.findItem(R.id.createFolder).setVisible(tablet);
        menu.findItem(R.id.rename).setVisible(tablet);
        menu.findItem(R.id.delete).setVisible(tablet);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.fileSearch) {
            adapter.searchOverlay.open();
        } else if (id == R.id.fileMoreActions) {
            if (isTablet()) {
                new TabletActionsMenu(toolbarController.toolbar, this).show();
            } else {
                new PhoneActionsMenu(toolbarController.toolbar, this).show();
            }
        } else {
            // Any other id goes to accept, whose false lets unknown items fall through to the
            // default handling.
            return accept(id);
        }
        return true;
    }

    public final boolean isTablet() {
        // A smallest width of 600dp or more counts as a tablet.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** The file actions of the toolbar's menu. */
    @Override
    public boolean accept(int id) {
        Activity activity = getActivity();
        // A copy of the ticked rows, so the list handed to tasks is not the adapter's own set.
        List<Download> selected = new ArrayList<>(adapter.selectedItems);
        // Sort, create folder, paste, check all and uncheck all work without ticked rows; every id
        // checked after the empty test needs at least one.
        if (id == R.id.sort) {
            DialogFactory.createSortDialog(activity, this).show();
        } else if (id == R.id.createFolder) {
            DialogFactory.createFolderDialog(activity, adapter.currentPath, new BrowserRefreshTask(operations)).show();
        } else if (id == R.id.paste) {
            // Paste runs only when copy or cut has filled at least one of the two lists.
            if (!clipboard.files.isEmpty() || !clipboard.directories.isEmpty()) {
                operations.new FileCopyTask().executeOnExecutor(AppExecutors.defaultExecutor);
            }
        } else if (id == R.id.checkAll) {
            // Selection mode comes first, so the rows ticked next are shown with their check
            // boxes.
            enterSelection();
            adapter.selectedItems.addAll(adapter.visibleItems);
            adapter.clearHolders();
        } else if (id == R.id.unCheckAll) {
            adapter.exitSelection();
        } else if (selected.isEmpty()) {
            // the other actions work on ticked rows: show the check boxes first
            enterSelection();
        } else if (id == R.id.copy || id == R.id.cut) {
            // Both lists are emptied first, so a new copy replaces a pending cut and the other way
            // round; copy fills files and cut fills directories.
            clipboard.clearLists();
            List<File> files = id == R.id.copy ? clipboard.files : clipboard.directories;
            for (Download download : selected) {
                files.add(download.file);
            }
            adapter.exitSelection();
        } else if (id == R.id.rename) {
            // With two or more rows ticked nothing happens and the selection stays.
            if (selected.size() == 1) {
                DialogFactory.createRenameDialog(activity, selected.get(0), new RenameHandler(operations)).show();
            }
        } else if (id == R.id.delete) {
            // The rows are marked, selection mode ends, then the list is reloaded without them.
            adapter.markDeleted(selected);
            adapter.exitSelection();
            adapter.refresh();
        } else if (id == R.id.covertToAudio) {
            // MEDIA_EXECUTOR has one thread, so conversions and merges queue one after another.
            operations.new ClearSelectionOperation(selected).executeOnExecutor(AppExecutors.MEDIA_EXECUTOR);
        } else if (id == R.id.mergePlayList) {
            operations.new ClearSelectionTask(selected).executeOnExecutor(AppExecutors.MEDIA_EXECUTOR);
        } else {
            return false;
        }
        return true;
    }

    public final void enterSelection() {
        // The menu is invalidated because its items depend on selection mode.
        adapter.selectionMode = FileListAdapter2.SELECTION_MODE_ENTER;
        adapter.clearHolders();
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onSortOrderChanged(SortOrder sortOrder) {
        adapter.refresh();
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed in this order: close search, leave selection mode, then go up one
        // folder.
        if (toolbarController.isViewInOverlay(adapter.searchOverlay.overlayView)) {
            adapter.searchOverlay.close();
            return true;
        }
        if (adapter.selectionMode == FileListAdapter2.SELECTION_MODE_ENTER) {
            adapter.exitSelection();
            return true;
        }
        // up to the download folder, where browsing started
        String root = AppPreferences.getDownloadDir();
        String relative = PathUtils.getRelativePath(new File(adapter.currentPath), new File(root));
        // Going up happens only while the path relative to the download folder is non-null and
        // non-empty; otherwise false hands the back press on to the host.
        if (relative != null && !relative.isEmpty()) {
            navigateTo(PathUtils.getParentPath(adapter.currentPath));
            return true;
        }
        return false;
    }

    @Override
    public void setBusy(boolean busy) {
        busyView.setVisibility(busy ? View.VISIBLE : View.GONE);
        // The text is cleared on every change, so progress from an earlier job is not shown again.
        busyText.setText("");
    }

    @Override
    public void setText(String text) {
        busyText.setText(text);
    }

    /** Folder rows open here. */
    public class Navigator implements FileListAdapter2.NavigatorCallback {
        /**
         * Gives the navigator a reference to this fragment.
         */
        public final FileBrowser owner = FileBrowser.this;
    }

    /** A refresh of the operations adapter (after paste, rename, convert) reloads the list. */
    public class OperationsObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            // Selection mode ends before the reload, so ticks do not point at rows that may have
            // changed.
            adapter.exitSelectionIfActive();
            adapter.refresh();
        }
    }
}
