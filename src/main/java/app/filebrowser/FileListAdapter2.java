/*
 * Shows one directory's contents as a RecyclerView list, with an optional header row and, once ads
 * are loaded, ad rows mixed in through the data source. loadItems wraps each file with
 * ArchiveOpener, drops hidden names (by preference) and items pending deletion, then sorts;
 * FileSearchFilter narrows that list into visibleItems, which the data source reads on every call.
 * Deletion is deferred: markDeleted adds to deletedItems and shows an undo snackbar, refresh hides
 * the items, and after a dismissal without undo a PendingRemovalTask runs and then forgets them.
 * Most changes end in refresh or clearHolders, which trigger a full rebind.
 */
package app.filebrowser;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.os.ConfigurationCompat;
import app.thumbnail.ThumbnailCache;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import valnonix.apps.vd.R;

import app.ads.AdManagerListener;
import app.ads.AdManager;
import app.ads.FileNativeBannerLayout;
import app.ads.NativeBannerBase;
import io.archive.ArchiveOpener;
import io.archive.Download;
import browser.FileBrowser;
import concurrent.AppExecutors;
import tasks2.AudioConvertTask;
import tasks2.MergeTask;
import datasource.DataSource;
import datasource.ItemAccessor;
import dialogs.DialogFactory;
import download.SegmentFiles;
import io.files.MediaTypes;
import io.files.PathUtils;
import helpers.AdDataSources;
import helpers.Tasks;
import lists.ListDataSource;
import popup.MenuPopup;
import settings.AppPreferences;
import sorting.FileSorter;
import tasks.BatchTask;
import app.thumbnail.MediaFilter;
import app.thumbnail.ThumbnailManager;
import app.thumbnail.ThumbnailTask;
import ui.toolbar.SearchOverlay;
import ui.toolbar.ToolbarController;
import undo.UndoClickListener;
import utils.CommonUtils;

public class FileListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = FileListAdapter.class.getSimpleName();

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder,
     * onBindViewHolder and onViewRecycled.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_DIR_ITEM = 1;
    private static final int VIEW_TYPE_AD = 2;

    public final NavigatorCallback navigator;
    public final Activity activity;
    public final ThumbnailCache thumbnailCache;
    public final ThumbnailManager thumbnailLoader;

    /**
     * Directory listed by loadItems; RenameAction also resolves new names against it.
     */
    public String currentPath;
    /**
     * Header text, built from currentPath by CommonUtils.unhidePath.
     */
    public String displayPath;

    // Displayed items.
    public List<Download> visibleItems;
    // View the undo snackbar is attached to.
    public final View emptyView;

    // Placeholder shown while a thumbnail loads.
    public final Drawable defaultIcon;
    // Placeholder shown while a thumbnail loads.
    public final Drawable fallbackIcon;

    /**
     * Holds the full list, the filtered list and the lowercase query; refresh reads the query back
     * so a search survives a reload.
     */
    public FileSearchFilter searchFilter;
    public SearchOverlay searchOverlay;

    /**
     * A {@link DataSource} that can used to obtain the adapter items.
     */
    public DataSource dataSource;

    /**
     * All items in the file browser.
     */
    public List<Download> allItems;

    /**
     * Listener used to know when ad helpers are updated.
     */
    public RefreshListener refreshListener;

    /**
     * Utility object for handling the undo removal functionality.
     */
    public UndoBar undoHolder = new UndoBar();

    /**
     * Only SELECTION_MODE_EXIT and SELECTION_MODE_ENTER are handled by updateSelectionState; any
     * other value leaves holders unchanged.
     */
    public int selectionMode = SELECTION_MODE_EXIT;
    private static final int SELECTION_MODE_EXIT = 1;
    public static final int SELECTION_MODE_ENTER = 2;

    /**
     * Filled and emptied by MarkCheckListener as checkboxes change, and cleared by exitSelection.
     */
    public Set<Download> selectedItems = new HashSet<>();
    /**
     * Items hidden from the list while an undo is possible; loadItems filters them out, and
     * PendingRemovalTask removes them once its batch finishes.
     */
    public Set<Download> deletedItems = new HashSet<>();

    // Keep visible holders around so that we can update them efficiently later.
    public Set<FileViewHolder> fileHolders = new HashSet<>(12);
    /**
     * Ad holders are only collected here and cleared in clearHolders.
     */
    public Set<AdViewHolder> adHolders = new HashSet<>(4);

    /**
     * Order matters: currentPath must be set before loadItems runs, and visibleItems must exist
     * before the data source's accessor is read. deletedItems is still empty here, so the first
     * load hides nothing for deletion.
     */
    public FileListAdapter2(Activity activity, View emptyView, ToolbarController toolbarController,
                            final String currentPath, Drawable defaultIcon, Drawable fallbackIcon,
                            ThumbnailCache thumbnailCache, NavigatorCallback navigator) {
        this.activity = activity;
        this.emptyView = emptyView;
        this.searchOverlay = new SearchOverlay(toolbarController, LayoutInflater.from(activity),
                new ItemLoadListener());
        this.currentPath = currentPath;
        this.displayPath = CommonUtils.unhidePath(currentPath);
        this.defaultIcon = defaultIcon;
        this.fallbackIcon = fallbackIcon;
        this.thumbnailCache = thumbnailCache;
        this.thumbnailLoader = new ThumbnailManager(activity, new MediaFilter(), thumbnailCache);
        this.navigator = navigator;

        allItems = loadItems();
        // allItems, visibleItems and the filter's lists start out as the same list object.
        visibleItems = allItems;

        this.searchFilter = new FileSearchFilter();
        searchFilter.setItems(allItems);

        refreshListener = new RefreshListener();
        dataSource = createDataSource();
        // Ads that change later rebuild the data source through RefreshListener.onAdsChanged.
        AdManager.getInstance().addListener(refreshListener);
    }

    @Override
    public int getItemCount() {
        // The header adds one row, e.g. a data source of 5 entries gives 6 rows with the header
        // on.
        return dataSource.size() + (AppPreferences.isHeaderEnabled() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The ad check runs first with the header-shifted index, so at position 0 with the header
        // on, isAd receives -1 and the header type is chosen only when that returns false.
        if (dataSource.isAd(position - (AppPreferences.isHeaderEnabled() ? 1 : 0))) {
            return VIEW_TYPE_AD;
        } else if (position == 0 && AppPreferences.isHeaderEnabled()) {
            return VIEW_TYPE_HEADER;
        } else {
            return VIEW_TYPE_DIR_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Uses the type stored on the holder at creation instead of recomputing it from the
        // position.
        int viewType = holder.getItemViewType();

        switch (viewType) {
            case VIEW_TYPE_DIR_ITEM: {
                FileViewHolder folderHolder = (FileViewHolder) holder;
                // Positions are shifted past the header: with the header on, position 3 reads data
                // source index 2.
                Download item = (Download) dataSource.getItem(position - (AppPreferences.isHeaderEnabled() ? 1 : 0));

                String path = item.getName();
                String extension = PathUtils.getExtension(path);

                // Playlists are checked before directories and plain files, so a playlist never
                // takes the extension switch below.
                if (item.isPlaylist()) {
                    // hls video or audio
                    String playlistPath = item.file.getAbsolutePath();
                    File playlistDir = SegmentFiles.getVideoSegmentDir(playlistPath);

                    // The existence of the segment directory decides between a generated thumbnail
                    // and the audio icon.
                    if (playlistDir.exists()) {
                        // this is hls video
                        String thumbPath = SegmentFiles.getThumbnailPath(playlistPath);
                        folderHolder.loadThumbnail(new File(thumbPath), fallbackIcon);
                    } else {
                        // this is hls audio, show audio icon
                        folderHolder.fileTypeImage.setImageResource(R.drawable.ic_filetype_audio_with_bg_on_background);
                    }

                } else if (item.isDirectory()) {
                    // no thumbnail required for folders
                    folderHolder.fileTypeImage.setImageResource(R.drawable.ic_filetype_folder_with_bg);

                } else {
                    // Ordinals 1 and 3 both load a thumbnail of the file itself and differ only in
                    // the placeholder (defaultIcon or fallbackIcon), 2 shows the audio icon, and
                    // any other ordinal falls back to the text icon.
                    switch (MediaTypes.getTypeForExtension(extension).ordinal()) {
                        case 1:
                            folderHolder.loadThumbnail(item.file, defaultIcon);
                            break;
                        case 2:
                            folderHolder.fileTypeImage.setImageResource(R.drawable.ic_filetype_audio_with_bg_on_background);
                            break;
                        case 3:
                            folderHolder.loadThumbnail(item.file, fallbackIcon);
                            break;
                        default:
                            folderHolder.fileTypeImage.setImageResource(R.drawable.ic_filetype_text_with_bg_on_background);
                    }
                }

                // The hidden prefix is stripped only for display; the item keeps its real name.
                folderHolder.fileName.setText(CommonUtils.removeHiddenPrefix(item.getName()));

                // The formatter is built on every bind, using the first locale of the current
                // configuration, so month names follow the device language.
                folderHolder.fileDate
                        .setText(new SimpleDateFormat("dd MMM yyyy", ConfigurationCompat.getLocales(activity.getResources().getConfiguration()).get(0))
                                .format(item.lastModified()));

                // The tag must be set before setChecked, because setChecked can fire
                // MarkCheckListener, which reads the item from this tag; otherwise it would update
                // the selection of the item that was bound before.
                folderHolder.markCheckBox.setTag(item);
                folderHolder.markCheckBox.setChecked(selectedItems.contains(item));
                // In exit mode this unchecks the box, and through MarkCheckListener that also
                // drops the item from selectedItems.
                updateSelectionState(folderHolder);

                // The more-actions menu and the row click listener read their item from these tags
                // when they fire, so listeners set once per holder stay correct after rebinding.
                folderHolder.moreActionsButton.setTag(item);
                folderHolder.itemView.setTag(item);

                // Remember the holder for later reference.
                fileHolders.add(folderHolder);
                break;
            }

            case VIEW_TYPE_HEADER: {
                HeaderViewHolder headHolder = (HeaderViewHolder) holder;
                headHolder.titleView.setText(displayPath);
                break;
            }

            case VIEW_TYPE_AD: {
                // Do nothing for this holder. We only need to remember the view.
                adHolders.add((AdViewHolder) holder);
                break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Creating an ad holder starts loading its banner at once (see AdViewHolder).
        if (viewType == VIEW_TYPE_AD) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_vc_list_item_ad, parent, false);
            return new AdViewHolder(view);

        } else if (viewType == VIEW_TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_vc_list_header, parent, false);
            return new HeaderViewHolder(view);

        } else {
            View view;
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_vc_list_simple_item, parent, false);
            // Every file holder shares the adapter's single ThumbnailManager.
            return new FileViewHolder(view, thumbnailLoader);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // The pending thumbnail task was given this holder's ImageView, so it is cancelled and
        // forgotten before the holder shows another item.
        if (holder.getItemViewType() == VIEW_TYPE_DIR_ITEM) {
            FileViewHolder fileHolder = (FileViewHolder) holder;
            fileHolder.fileTypeImage.setImageDrawable(null);
            if (fileHolder.loadTask != null) {
                fileHolder.loadTask.cancel(true);
                fileHolder.loadTask = null;
            }
        }
    }

    /**
     * Hides the given items and offers to undo their removal.
     *
     * @param removeItems Items to be scheduled for removal.
     */
    public final void markDeleted(List<Download> removeItems) {
        // Mark files as deleted in order to show the snackbar.
        undoHolder.owner.deletedItems.addAll(removeItems);
        // Show undo snackbar.
        if (undoHolder.snackbar == null) {
            // The snackbar is created once per adapter and reused; its undo action and dismiss
            // callback are attached only on that first call, and later calls just show it again.
            final View container = undoHolder.owner.emptyView;
            // deletedItems keeps growing across calls until a PendingRemovalTask finishes, so one
            // undo covers every item marked since.
            undoHolder.snackbar = Snackbar.make(container,
                    container.getResources().getText(R.string.fileViewContainerSnackBarDeletedMsg),
                    Snackbar.LENGTH_LONG);
            undoHolder.snackbar.setAction(R.string.undoButton, new UndoClickListener(undoHolder));
            // Removes the items once the snackbar is dismissed without undo.
            undoHolder.snackbar.addCallback(new UndoCallback(undoHolder));
        }

        undoHolder.snackbar.show();
    }

    /**
     * Forgets tracked holders and rebinds everything; binding adds the visible holders back.
     */
    public final void clearHolders() {
        fileHolders.clear();
        adHolders.clear();

        notifyDataSetChanged();
    }

    /**
     * The selection is cleared first, so unchecking boxes in updateSelectionState only removes
     * items that are already gone; invalidateOptionsMenu makes the activity rebuild its menu for
     * the new mode.
     */
    public final void exitSelection() {
        selectedItems.clear();
        selectionMode = SELECTION_MODE_EXIT;

        for (FileViewHolder holder : fileHolders) {
            updateSelectionState(holder);
        }

        activity.invalidateOptionsMenu();
    }

    /**
     * Nothing in this class sets SELECTION_MODE_ENTER; it is public for callers outside.
     */
    public final void exitSelectionIfActive() {
        if (selectionMode == SELECTION_MODE_ENTER) {
            exitSelection();
        }
    }

    /**
     * Load items from the current directory path.
     *
     * @return Loaded items.
     */
    public final List<Download> loadItems() {
        // Load files from current path.
        List<File> filePaths = PathUtils.listFiles(currentPath);
        // Every listed file becomes a Download through ArchiveOpener.openArchive before any
        // filtering.
        ArrayList<Download> items = new ArrayList<>(filePaths.size());
        for (File filePath : filePaths) {
            items.add(ArchiveOpener.openArchive(filePath));
        }

        // Remove hidden files, if necessary.
        if (!AppPreferences.prefs.getBoolean("fileShowHiddenFiles", AppPreferences.DEFAULT_SHOW_HIDDEN_FILES)) {
            ArrayList<Download> filtered = new ArrayList<>(items.size());

            for (Download item : items) {
                // The name is tested after removeHiddenPrefix, so only the remaining name decides
                // whether it counts as hidden.
                String filename = CommonUtils.removeHiddenPrefix(item.getName());
                if (!PathUtils.isHidden(filename)) {
                    filtered.add(item);
                }
            }

            items = filtered;
        }

        // Do not show items pending for deletion.
        ArrayList<Download> filtered = new ArrayList<>(items.size());
        for (Download item : items) {
            if (!deletedItems.contains(item)) {
                filtered.add(item);
            }
        }

        items = filtered;

        // Sorting happens after all filtering, and the sorted list becomes allItems.
        FileSorter.sort(items);
        return items;
    }

    /**
     * E.g. 4 items in the folder and a query matching none gives true; an empty folder gives
     * false.
     */
    public boolean isFilteredEmpty() {
        // The data source mirrors visibleItems, so the folder's own items tell whether any are hidden.
        return visibleItems.isEmpty() && !allItems.isEmpty();
    }

    /**
     * The search overlay is closed only while its view is actually shown in the toolbar overlay; a
     * null view means there is nothing to close.
     */
    public final void hideBanner() {
        SearchOverlay overlay = searchOverlay;
        View view = overlay.overlayView;
        if (view != null && overlay.toolbarController.isViewInOverlay(view)) {
            searchOverlay.close();
        }
    }

    /**
     * The accessor reads visibleItems at call time, so refresh can replace that list without
     * rebuilding the data source.
     */
    public final DataSource createDataSource() {
        ItemAccessor accessor = new ItemAccessor() {
            @Override
            public Object get(int i) {
                return visibleItems.get(i);
            }

            @Override
            public int size() {
                return visibleItems.size();
            }
        };

        DataSource source;

        // The choice is fixed when the source is built; onAdsChanged builds a new one when ad
        // availability changes.
        if (AdManager.getInstance().adsLoaded) {
            source = AdDataSources.create(2, 7, 9, 12, accessor);
        } else {
            source = new ListDataSource(accessor);
        }

        return source;
    }

    /**
     * Reloads the folder and reapplies the current search to the new items.
     */
    public void refresh() {
        List<Download> items = loadItems();

        FileSearchFilter filter = searchFilter;
        String searchQuery = filter.query;
        filter.allFiles = items;
        filter.filteredFiles = items;
        // filter() skips the work when the query equals the stored one, so the stored query is
        // cleared first. Tracing "cat": "cat" starts with "", so filtering starts from
        // filteredFiles, which here is the whole new list. A saved empty query makes filter reset
        // to all items.
        filter.query = "";
        filter.filter(searchQuery);

        // allItems is set after filtering, and visibleItems takes the filter's result list.
        allItems = items;
        visibleItems = searchFilter.filteredFiles;

        clearHolders();
    }

    /**
     * Shared by markDeleted, UndoClickListener and UndoCallback: the owning adapter plus the
     * lazily created snackbar.
     */
    public class UndoBar {
        public final FileListAdapter2 owner = FileListAdapter2.this;
        public Snackbar snackbar;
    }

    /**
     * Passed to SearchOverlay so the overlay can reach this adapter through owner.
     */
    public class ItemLoadListener implements SearchOverlay.SearchOverlayListener {
        public final FileListAdapter2 owner = FileListAdapter2.this;
    }

    /**
     * ItemClickListener casts this callback to FileBrowser.Navigator to navigate.
     */
    public interface NavigatorCallback {
    }

    /**
     * Implementation of {@link BaseViewHolder} with support for folder items.
     */
    public class FileViewHolder extends BaseViewHolder {
        public final ImageView fileTypeImage;
        public final TextView fileName;
        public final TextView fileDate;
        public final CheckBox markCheckBox;
        public final View moreActionsButton;

        public final ThumbnailManager thumbnailLoader;
        public ThumbnailTask loadTask;

        /**
         * Listeners are attached once per holder and read their item from tags at event time.
         */
        public FileViewHolder(View itemView, ThumbnailManager thumbnailLoader) {
            super(itemView);
            this.thumbnailLoader = thumbnailLoader;

            // Find views in the layout.
            fileTypeImage = (ImageView) itemView.findViewById(R.id.fileTypeImage);
            fileName = (TextView) itemView.findViewById(R.id.fileName);
            fileDate = (TextView) itemView.findViewById(R.id.fileDate);
            markCheckBox = (CheckBox) itemView.findViewById(R.id.fileMarkCheckBox);
            moreActionsButton = itemView.findViewById(R.id.fileMoreActionsButton);

            // Set listeners.
            itemView.setOnClickListener(new ItemClickListener());
            markCheckBox.setOnCheckedChangeListener(new MarkCheckListener());
            moreActionsButton.setOnClickListener(new MoreActionsMenu(moreActionsButton));
        }

        /**
         * A cache hit shows the drawable at once. On a miss, any task still running on this holder
         * is cancelled, a new ThumbnailTask is started on the thumbnail executor, and the fallback
         * is shown meanwhile.
         */
        public final void loadThumbnail(File file, Drawable fallback) {
            Drawable drawable = (Drawable) thumbnailCache.get(file);

            if (drawable == null) {
                // Thumbnail is not in cache; load asynchronously.
                if ((loadTask != null) && !loadTask.done && !loadTask.isCancelled()) {
                    loadTask.cancel(true);
                    loadTask = null;
                }

                loadTask = new ThumbnailTask(file, fileTypeImage, thumbnailLoader, fallback);
                loadTask.executeOnExecutor(AppExecutors.THUMBNAIL_EXECUTOR);

                drawable = fallback;
            }

            fileTypeImage.setImageDrawable(drawable);
        }
    }

    /**
     * Base {@link RecyclerView.ViewHolder ViewHolder} implementation that keeps a reference
     * to its root view.
     */
    public abstract static class BaseViewHolder extends RecyclerView.ViewHolder {

        /**
         * This field hides RecyclerView.ViewHolder's own itemView; both point to the same view.
         */
        public View itemView;

        public BaseViewHolder(View view) {
            super(view);
            itemView = view;
        }
    }

    /**
     * Implementation of {@link BaseViewHolder} with support for list header item.
     */
    public static class HeaderViewHolder extends BaseViewHolder {

        public TextView titleView;

        public HeaderViewHolder(View view) {
            super(view);
            // The header layout's root view must itself be a TextView, or this cast throws.
            titleView = (TextView) view;
        }

    }

    public static class AdViewHolder extends BaseViewHolder {

        public NativeBannerBase adHelper;

        public AdViewHolder(View view) {
            super(view);

            // The ad layout root must be a ViewGroup; the banner loads once per holder creation,
            // not on each bind.
            ViewGroup adView = (ViewGroup) itemView;
            final NativeBannerBase helper = adHelper = new FileNativeBannerLayout(adView);
            helper.load();
        }

    }

    public class MarkCheckListener implements CompoundButton.OnCheckedChangeListener {

        public MarkCheckListener() {

        }

        @Override
        public void onCheckedChanged(CompoundButton markCheckBox, boolean isChecked) {
            Download item = (Download) markCheckBox.getTag();

            if (markCheckBox.isChecked()) {
                selectedItems.add(item);
            } else {
                selectedItems.remove(item);
            }
        }

    }

    public class ItemClickListener implements View.OnClickListener {
        public ItemClickListener() {
        }

        @Override
        public void onClick(View view) {
            // The item comes from the row's tag set in onBindViewHolder.
            Download item = (Download) view.getTag();
            if (item.isDirectory()) {
                // A directory is first offered to Tasks.tryOpen; only if that returns false does
                // the list leave selection mode, close the search overlay and navigate into it.
                if (!Tasks.tryOpen(activity, item)) {
                    // Not handled otherwise; navigate into the folder.
                    exitSelectionIfActive();
                    hideBanner();
                    ((FileBrowser.Navigator) navigator).owner.navigateTo(item.getPath());
                }
            } else {
                // Open the item like any other viewer application would do.
                Tasks.open(activity, item);
            }
        }
    }

    /**
     * Listener used to know when current ad helpers are updated.
     */
    public class RefreshListener implements AdManagerListener {

        @Override
        public void onAdsChanged() {
            // Because there might be new objects of the AdHelper class.
            dataSource = createDataSource();
            clearHolders();
        }

    }

    /**
     * Updates current selection UI state with how it should look like based on
     * {@link #selectionMode}.
     *
     * @param holder {@link FileViewHolder ViewHolder} to update.
     */
    public final void updateSelectionState(FileViewHolder holder) {
        // Exit mode shows the menu button and hides and unchecks the box; enter mode hides the
        // button and shows the box without changing its checked state.
        switch (selectionMode) {
            case SELECTION_MODE_EXIT:
                holder.moreActionsButton.setVisibility(View.VISIBLE);

                holder.markCheckBox.setVisibility(View.GONE);
                holder.markCheckBox.setChecked(false);
                break;

            case SELECTION_MODE_ENTER:
                holder.moreActionsButton.setVisibility(View.GONE);
                holder.markCheckBox.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Filter implementation used to search entries from a list of {@link Download Download} objects.
     */
    public static class FileSearchFilter {
        /**
         * allFiles and filteredFiles may be the same list object after setItems; query is always
         * stored lowercase.
         */
        public List<Download> allFiles = new ArrayList<>();
        public List<Download> filteredFiles = new ArrayList<>();
        public String query = "";

        public FileSearchFilter() {
        }

        /**
         * An empty or null query resets to all files. A query that extends the stored one, such as
         * "cat" after "ca", narrows the current results, since any name containing "cat" also
         * contains "ca"; any other query, such as "do" after "ca", starts again from allFiles.
         */
        public void filter(String query) {
            if (query == null) {
                query = "";
            } else {
                query = query.toLowerCase();
            }

            // an empty query resets the filter to all files
            if (query.length() == 0) {
                setItems(allFiles);
            }

            // if the input query is different than the current query, reprocess the files,
            // otherwise just return the current ones
            if (!query.equals(this.query)) {
                List<Download> list;

                // The stored query starts as "", so the first search always starts from
                // filteredFiles, which setItems makes equal to allFiles.
                if (query.startsWith(this.query)) {
                    list = filteredFiles;
                } else {
                    list = allFiles;
                }

                // get the filtered list
                ArrayList<Download> filtered = new ArrayList<>(list.size());
                for (Download s : list) {
                    // Matching uses the lowercased display name with the hidden prefix removed,
                    // with toLowerCase in the default locale.
                    final String lowerCaseName = CommonUtils.removeHiddenPrefix(s.getName()).toLowerCase();
                    if (lowerCaseName.contains(query)) {
                        filtered.add(s);
                    }
                }

                this.filteredFiles = filtered;
                this.query = query;
            }
        }

        /**
         * Both lists refer to the given list without copying it, and the query is cleared.
         */
        public void setItems(List<Download> files) {
            allFiles = files;
            filteredFiles = files;
            query = "";
        }
    }

    /**
     * {@link MenuPopup} for handling various file actions indexed by
     * choices in the layout resource pointed by {@link #getLayoutRes()}.
     */
    public class MoreActionsMenu extends MenuPopup implements View.OnClickListener {

        /**
         * RenameAction uses this owner to reach the activity, currentPath and refresh.
         */
        public final FileListAdapter2 owner = FileListAdapter2.this;

        /**
         * This is the more-actions button passed in by FileViewHolder, whose tag holds the bound
         * item.
         */
        public View itemView;

        public MoreActionsMenu(View v) {
            super(v);
            this.itemView = v;
        }

        @Override
        public void onPopupMeasured(View menuLayout) {
            // VIDEO
            String extension = PathUtils.getExtension(((Download) itemView.getTag()).getName());
            // The convert entry shows only for video extensions, and the merge entry only for
            // playlists.
            menuLayout.findViewById(R.id.covertToAudio).setVisibility(MediaTypes.isVideoExtension(extension) ? View.VISIBLE : View.GONE);

            // hls playlist
            menuLayout.findViewById(R.id.mergePlayList).setVisibility(
                    ((Download) itemView.getTag()).isPlaylist() ? View.VISIBLE : View.GONE);
        }

        @Override
        public int[] getItemIds() {
            return new int[]{R.id.rename, R.id.covertToAudio, R.id.mergePlayList, R.id.delete};
        }

        /**
         * Runs the action for the chosen id and returns true for the four ids from getItemIds; any
         * other id returns false.
         */
        @Override
        public boolean shouldShowItem(int itemId) {
            if (itemId == R.id.rename) {
                Download item = (Download) itemView.getTag();
                // RenameAction validates the name and refreshes the list after a successful
                // rename.
                DialogFactory.createRenameDialog(activity, item,
                        new RenameAction(this)).show();
                return true;
            } else if (itemId == R.id.covertToAudio) {
                Download item = (Download) itemView.getTag();
                // Runs on the media executor; ConvertToAudioTask.finishTask refreshes the list.
                new ConvertToAudioTask(item)
                        .executeOnExecutor(AppExecutors.MEDIA_EXECUTOR);
                return true;

            } else if (itemId == R.id.mergePlayList) {
                Download item = (Download) itemView.getTag();
                new MergePlaylistTask(item)
                        .executeOnExecutor(AppExecutors.MEDIA_EXECUTOR);
                return true;

            } else if (itemId == R.id.delete) {
                Download item = (Download) itemView.getTag();
                // markDeleted must run before refresh, because loadItems hides only items already
                // in deletedItems.
                markDeleted(Collections.singletonList(item));
                refresh();
                return true;
            }
            return false;
        }

        @Override
        public void onClick(View v) {
            // Clicking the button opens the popup.
            show();
        }

        @Override
        public int getLayoutRes() {
            return R.layout.file_vc_list_simple_item_more_actions_menu;
        }
    }

    /**
     * Started by UndoCallback with a copy of deletedItems; onFinished removes only those items, so
     * items marked during the task stay hidden.
     */
    public class PendingRemovalTask extends BatchTask {

        public PendingRemovalTask(List<Download> items) {
            super(items);
        }

        @Override
        public void onFinished(List<Download> items) {
            // Refresh current deletedItems list.
            deletedItems.removeAll(items);
        }
    }

    public class ConvertToAudioTask extends AudioConvertTask {

        public ConvertToAudioTask(Download download) {
            super(FileListAdapter2.this.activity, Collections.singletonList(download));
        }

        @Override
        public void finishTask() {
            // Reloads the folder so the converted output appears.
            refresh();
        }
    }

    public class MergePlaylistTask extends MergeTask {

        public MergePlaylistTask(Download playlist) {
            super(FileListAdapter2.this.activity, Collections.singletonList(playlist));
        }

        @Override
        public void finishTask() {
            // Reloads the folder so the merged output appears.
            refresh();
        }
    }
}
