/*
 * Lists a folder's entries in a RecyclerView, with an optional title header row and, once ads are
 * loaded, ad rows mixed in by a DataSource. loadFiles builds the filtered, sorted Download list,
 * and createProvider wraps it lazily. Every count, view type and bind goes through fileProvider,
 * offset by one row when the header is on. Selection lives in selectedFiles: each row's checkbox
 * feeds it, and refresh prunes it while reloading the list and rebinding everything. Background
 * copy or move tasks, ad changes and the nested tasks all end by calling refresh, clearing state
 * or rebuilding the provider.
 */
package app.filebrowser;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.os.ConfigurationCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.ads.AdManagerListener;
import app.ads.AdManager;
import app.ads.FileNativeBannerLayout;
import app.ads.NativeBannerBase;
import io.archive.ArchiveOpener;
import io.archive.Download;
import helpers.AdDataSources;
import helpers.Tasks;
import concurrent.AppExecutors;
import download.SegmentFiles;
import io.files.MediaTypes;
import io.files.PathUtils;
import filetransfer.FileBatchProcessor;
import filetransfer.FileOperation;
import lists.ListDataSource;
import media.MediaScanner;
import messages.MessageUtils;
import valnonix.apps.vd.R;
import valnonix.apps.vd.application.MyApplication;
import datasource.DataSource;
import datasource.ItemAccessor;
import settings.AppPreferences;
import settings.BusyListener;
import sorting.FileSorter;
import tasks.BatchTask;
import tasks2.AudioConvertTask;
import tasks2.MergeTask;
import app.thumbnail.MediaFilter;
import app.thumbnail.ThumbnailCache;
import app.thumbnail.ThumbnailManager;
import app.thumbnail.ThumbnailTask;
import progress.ProgressMonitor;
import utils.CommonUtils;

public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int defaultPosition = 0;
    public String folderPath;

    public DataSource fileProvider;
    public ThumbnailCache thumbnailCache;
    public Activity activity;
    public String folderTitle;
    public Drawable imageIcon;
    public Drawable otherIcon;
    /**
     * Current filtered, sorted list; refresh replaces it wholesale, and the provider from
     * createProvider reads it lazily.
     */
    public List<Download> files;
    public FileOperation fileOperation;
    public BusyListener<String> busyListener;
    public View view;
    public FolderOpenListener folderOpenListener;
    public SnackbarHolder snackbarHolder = new SnackbarHolder();
    public ThumbnailManager thumbnailLoaderCallback;
    public RefreshListener refreshListener;

    // contains marked files
    public Set<Download> selectedFiles = new HashSet<>();

    // contains files left out of the list
    public Set<Download> excludedFiles = new HashSet<>();

    // contains bound ad holders
    public Set<AdViewHolder> adHolders = new HashSet<>(4);


    /**
     * Order matters here: folderPath is set before loadFiles reads it, and files before the
     * provider that serves it. excludedFiles is already an empty set, because field initializers
     * run before this body.
     */
    public FileListAdapter(Activity activity, View view, String path, Drawable imageIcon, Drawable otherIcon, ThumbnailCache thumbnailCache, FileOperation fileOperation,
                    FolderOpenListener folderOpenListener, BusyListener<String> busyListener) {
        this.activity = activity;
        this.view = view;
        this.folderPath = path;
        this.folderTitle = CommonUtils.unhidePath(path);
        this.imageIcon = imageIcon;
        this.otherIcon = otherIcon;
        this.thumbnailCache = thumbnailCache;
        this.thumbnailLoaderCallback = new ThumbnailManager(activity, new MediaFilter(), thumbnailCache);
        this.fileOperation = fileOperation;
        this.folderOpenListener = folderOpenListener;
        this.busyListener = busyListener;
        this.files = loadFiles();
        this.refreshListener = new RefreshListener();
        this.fileProvider = createProvider();
        // Registered so that a change in ad state rebuilds the provider through RefreshListener.
        AdManager.getInstance().addListener(refreshListener);
    }

    @Override
    public int getItemCount() {
        // One extra row for the header: with 5 files, no ads and the header on, this returns 6.
        return fileProvider.size() + (AppPreferences.isHeaderEnabled() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The ad check runs before the header check, on the provider index with the header offset
        // removed; the view types are 0 header, 1 file and 2 ad.
        if (fileProvider.isAd(position - (AppPreferences.isHeaderEnabled() ? 1 : 0))) {
            return 2;
        } else {
            if (position==0 && AppPreferences.isHeaderEnabled()) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 1) {
            FileViewHolder fileHolder = (FileViewHolder) holder;

            // Subtract the header row, so position 1 maps to provider item 0 when the header is
            // shown.
            Download download = (Download) fileProvider.getItem(position - (AppPreferences.isHeaderEnabled() ? 1 : 0));
            String ext = PathUtils.getExtension(download.getName());

            if(download.isAudio()) {
                String path = download.file.getAbsolutePath();

                // Audio entries with a video segment folder get a thumbnail from the segment's
                // thumbnail path, falling back to otherIcon; other audio shows the fixed audio
                // icon.
                if(SegmentFiles.getVideoSegmentDir(path).exists()) {
                    fileHolder.loadThumbnail(new File(SegmentFiles.getThumbnailPath(path)), otherIcon);
                }else{
                    fileHolder.fileTypeImage.setImageResource(R.drawable.ic_filetype_audio_with_bg_on_background);
                }
            }else if (download.isDirectory()) {
                fileHolder.fileTypeImage.setImageResource(R.drawable.ic_filetype_folder_with_bg);
            }else{
                // Dispatches on the media type's ordinal: 1 loads a thumbnail over imageIcon, 3
                // over otherIcon, 2 shows the audio icon and anything else the text icon.
                switch (MediaTypes.getTypeForExtension(ext).ordinal()) {
                    case 1:
                        fileHolder.loadThumbnail(download.file, imageIcon);
                        break;
                    case 3:
                        fileHolder.loadThumbnail(download.file, otherIcon);
                        break;
                    case 2:
                        fileHolder.fileTypeImage.setImageResource(R.drawable.ic_filetype_audio_with_bg_on_background);
                        break;
                    default:
                        fileHolder.fileTypeImage.setImageResource(R.drawable.ic_filetype_text_with_bg_on_background);
                }
            }

            fileHolder.fileName.setText(CommonUtils.removeHiddenPrefix(download.getName()));

            // Uses the first locale of the current configuration, so "dd MMM yyyy" gives day,
            // month abbreviation in the device language, and four-digit year.
            Locale locale = ConfigurationCompat.getLocales(activity.getResources().getConfiguration()).get(0);
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", locale);
            fileHolder.fileDate.setText(sdf.format(download.getLastModified()));
            // The tag must be set before setChecked. setChecked fires CheckedChangeListener when
            // the state changes, and that listener reads the tag, so otherwise a recycled holder
            // would add or remove the previous row's download.
            fileHolder.markCheckBox.setTag(download);
            fileHolder.markCheckBox.setChecked(selectedFiles.contains(download));
            // ItemClickListener reads this tag to know which entry was tapped.
            fileHolder.itemView.setTag(download);
        } else if (holder.getItemViewType() == 0) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.titleView.setText(folderTitle);
        }else{
            // Bound ad holders are remembered here; refresh and onAdsChanged clear the set before
            // rebinding.
            adHolders.add((AdViewHolder) holder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        // viewType comes from getItemViewType; type 1 and any unknown value fall through to a file
        // row.
        switch (viewType) {
            case 2 :
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_vc_list_item_ad, parent, false);
                return new AdViewHolder(v);
            case 0 :
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_vc_list_header, parent, false);
                return new HeaderViewHolder(v);
            default :
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_vc_list_item, parent, false);
                return new FileViewHolder(v, thumbnailLoaderCallback);
        }

    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder.getItemViewType() == 1) {
            FileViewHolder fileHolder = (FileViewHolder) holder;

            // Drop the old image and cancel any pending thumbnail task, which was handed this
            // holder's ImageView, before the holder is reused for another row.
            fileHolder.fileTypeImage.setImageDrawable(null);

            // cancel thumbnail task
            if (fileHolder.thumbnailTask != null) {
                fileHolder.thumbnailTask.cancel(true);
                fileHolder.thumbnailTask = null;
            }
        }
    }

    /**
     * Unwraps the selected downloads to their files; the order follows HashSet iteration, not the
     * on-screen order.
     */
    public final List<File> getSelectedFiles() {
        List<File> list = new ArrayList<>(selectedFiles.size());

        for (Download download : selectedFiles) {
            list.add(download.file);
        }

        return list;
    }

    public final List<Download> loadFiles() {
        // get list
        List<File> files = PathUtils.listFiles(folderPath);
        ArrayList<Download> downloads = new ArrayList<>(files.size());

        // wrap files
        for (File file : files) {
            // Each file is wrapped into a Download through ArchiveOpener.openArchive.
            downloads.add(ArchiveOpener.openArchive(file));
        }

        // filter hidden
        if (!AppPreferences.prefs.getBoolean("fileShowHiddenFiles", AppPreferences.DEFAULT_SHOW_HIDDEN_FILES)) {
            ArrayList<Download> filteredList = new ArrayList<>(downloads.size());

            for (Download download : downloads) {
                // The hidden test runs on the name with the hidden prefix removed, the same text
                // the row displays.
                if (!PathUtils.isHidden(CommonUtils.removeHiddenPrefix(download.getName()))) {
                    filteredList.add(download);
                }
            }

            downloads = filteredList;
        }

        // filter excluded
        ArrayList<Download> filterList = new ArrayList<>(downloads.size());

        for (Download download : downloads) {
            // The lookup relies on Download equality and hash codes, since excludedFiles is a
            // HashSet.
            if (!excludedFiles.contains(download)) {
                filterList.add(download);
            }
        }

        // sort
        FileSorter.sort(filterList);

        return filterList;
    }

    public boolean isEmptyState() {
        // Checks the loaded list, not the provider, so ad rows and the header never make an empty
        // folder look non-empty.
        return files.isEmpty();
    }

    public final DataSource createProvider() {
        // The accessor reads the files field on every call, so refresh can swap in a new list
        // without rebuilding the provider.
        ItemAccessor dataSource = new ItemAccessor() {
            @Override
            public Object get(int pos) {
                return files.get(pos);
            }

            @Override
            public int size() {
                return files.size();
            }
        };

        // The provider kind depends on whether ads had loaded when this runs, which is why
        // onAdsChanged rebuilds it.
        if (AdManager.getInstance().adsLoaded) {
            return AdDataSources.create(2, 8, 10, 14, dataSource);
        } else {
            return new ListDataSource(dataSource);
        }
    }

    public void refresh() {
        // Reload first, so the selection can be checked against the new list.
        files = loadFiles();

        // cleanup selected list
        Set<Download> newSelectedList = new HashSet<>(selectedFiles.size());

        for (Download download : selectedFiles) {
            // Keeps only selections still present; for example, a selected file that no longer
            // appears in the folder is dropped. contains uses Download equality.
            if (files.contains(download)) {
                newSelectedList.add(download);
            }
        }

        selectedFiles = newSelectedList;
        // Cleared because notifyDataSetChanged rebinds every row, and onBindViewHolder re-adds
        // each ad holder it binds.
        adHolders.clear();
        notifyDataSetChanged();
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the same root view that is passed to the RecyclerView.ViewHolder constructor.
         */
        public View itemView;

        public BaseViewHolder(View view) {
            super(view);
            this.itemView = view;
        }
    }

    public static class HeaderViewHolder extends BaseViewHolder {
        public TextView titleView;

        public HeaderViewHolder(View view) {
            super(view);
            // The header layout's root view must itself be a TextView, or this cast throws.
            titleView = (TextView) view;
        }
    }

    public static class AdViewHolder extends BaseViewHolder {
        public NativeBannerBase adLoader;

        public AdViewHolder(View view) {
            super(view);
            // The ad starts loading as soon as the holder is created, into the root view cast to a
            // ViewGroup.
            adLoader = new FileNativeBannerLayout((ViewGroup) itemView);
            adLoader.load();
        }
    }

    /**
     * Non-static, so loadThumbnail can use the adapter's thumbnailCache.
     */
    public class FileViewHolder extends BaseViewHolder {
        public ImageView fileTypeImage;
        public TextView fileName;
        public TextView fileDate;
        public CheckBox markCheckBox;
        public ThumbnailTask thumbnailTask;
        public ThumbnailManager thumbnailLoader;


        public FileViewHolder(View view, ThumbnailManager thumbnailLoader) {
            super(view);
            this.thumbnailLoader = thumbnailLoader;
            fileTypeImage = view.findViewById(R.id.fileTypeImage);
            fileName = view.findViewById(R.id.fileName);
            fileDate = view.findViewById(R.id.fileDate);
            markCheckBox = view.findViewById(R.id.fileMarkCheckBox);

            itemView.setOnClickListener(new ItemClickListener());
            markCheckBox.setOnCheckedChangeListener(new CheckedChangeListener());
        }

        /**
         * A cache hit is shown at once. On a miss, defaultIcon is shown while a ThumbnailTask
         * loads the image for fileTypeImage on the thumbnail executor.
         */
        public final void loadThumbnail(File path, Drawable defaultIcon) {
            Drawable thumbnail = (Drawable) thumbnailCache.get(path);

            if (thumbnail == null) {
                // cancel previous task
                if (thumbnailTask != null && !thumbnailTask.done &&
                        !thumbnailTask.isCancelled()) {
                    // A previous task still running for this holder is cancelled, so only the
                    // newest load remains tied to this ImageView.
                    thumbnailTask.cancel(true);
                    thumbnailTask = null;
                }

                // allocate a new task
                thumbnailTask = new ThumbnailTask(path, fileTypeImage, thumbnailLoader, defaultIcon);

                // execute on separate thread pool
                thumbnailTask.executeOnExecutor(AppExecutors.THUMBNAIL_EXECUTOR, new Void[0]);

                thumbnail = defaultIcon;
            }

            // display cached thumbnail or default icon
            fileTypeImage.setImageDrawable(thumbnail);
        }
    }

    public class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag is the Download set in onBindViewHolder.
            Download download = (Download) v.getTag();

            if (download.isDirectory()) {
                // skip browsing when the item was opened directly
                if (Tasks.tryOpen(activity, download)) {
                    return;
                }

                // clear selection when folder browsed
                if (selectedFiles.size() > 0) {
                    // refresh rebinds the rows, so no checkbox stays marked.
                    selectedFiles.clear();
                    refresh();
                }

                folderOpenListener.openFolder(download.getPath());
            } else {
                Tasks.open(activity, download);
            }
        }
    }


    public class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
            Download download = (Download) checkBox.getTag();

            if (isChecked) {
                // selectedFiles is a set, so checking the same download again stores it once.
                selectedFiles.add(download);
            } else {
                selectedFiles.remove(download);
            }
        }
    }

    public interface FolderOpenListener {
        void openFolder(String folderPath);
    }

    /**
     * Runs the batch copy or move into folderPath off the main thread; onPreExecute,
     * onProgressUpdate and onPostExecute or onCancelled run on the main thread and drive
     * busyListener.
     */
    public class FileCopyTask extends AsyncTask<Void, File, Exception> {

        /**
         * Records the destination of each copied or moved file and the source of each move,
         * publishing every source file as progress.
         */
        public class TransferRecorder extends ProgressMonitor {
            public List<File> copiedFiles = new ArrayList<>();
            public List<File> movedSources = new ArrayList<>();

            public TransferRecorder() {
                super(2);
            }

            @Override
            public void onFileCopied(File source, File destination) {
                publishProgress(source);
                copiedFiles.add(destination);
            }

            @Override
            public void onFileMoved(File source, File destination) {
                publishProgress(source);
                // A moved file's destination is recorded with the copies, so it gets scanned as a
                // new file too.
                copiedFiles.add(destination);
                movedSources.add(source);
            }
        }

        @Override
        public Exception doInBackground(Void... params) {
            try {
                // fileOperation must be a FileBatchProcessor; a failed cast, like any other
                // failure, is caught below and returned.
                TransferRecorder listener= new TransferRecorder();

                ((FileBatchProcessor) fileOperation).execute(new File(folderPath), listener);

                List<File> filesCopied = listener.copiedFiles;
                List<File> filesMoved = listener.movedSources;
                MediaScanner mediaScanner = MyApplication.getInstance().getMediaScanner();
                // Moved sources are removed from the media scanner, then all destinations, copied
                // or moved, are scanned.
                for (File file : filesMoved) {
                    mediaScanner.removeFile(file);
                }
                mediaScanner.scanPaths(mediaScanner.toPathArray(filesCopied));

                return null;
            } catch (Exception e) {
                // The exception is returned instead of thrown, so onPostExecute can show its
                // message on the main thread.
                return e;
            }
        }

        @Override
        public void onPreExecute() {
            busyListener.setBusy(true);
        }

        @Override
        public void onProgressUpdate(File... files) {
            // Shows the name of the source file just copied or moved.
            busyListener.setText(files[0].getName());
        }

        @Override
        public void onCancelled() {
            // A cancelled batch keeps the selection, but the list is reloaded to show what was
            // already transferred.
            refresh();
            busyListener.setBusy(false);
        }

        @Override
        public void onPostExecute(Exception result) {
            // The selection is cleared here, on the main thread that also changes it.
            if (result == null) {
                selectedFiles.clear();
            }
            // Reload even after a failure, since files may have been partly transferred before it.
            refresh();
            busyListener.setBusy(false);

            if (result != null) {
                MessageUtils.showError(activity, result.getMessage());
            }
        }
    }


    public class RefreshListener implements AdManagerListener {

        @Override
        public void onAdsChanged() {
            // A new provider is needed because createProvider picks its type from AdManager's
            // loaded flag.
            fileProvider = createProvider();
            adHolders.clear();
            notifyDataSetChanged();
        }
    }


    public class SnackbarHolder {
        public Snackbar snackbar;

        // enclosing adapter, used by the dismiss callback
        public final FileListAdapter owner = FileListAdapter.this;
    }


    public class ClearSelectionOperation extends AudioConvertTask {

        public ClearSelectionOperation(List<Download> downloads) {
            super(FileListAdapter.this.activity, downloads);
        }

        @Override
        public void finishTask() {
            // After the inherited AudioConvertTask finishes, the selection is dropped and the list
            // reloaded.
            selectedFiles.clear();
            refresh();
        }
    }


    public class ClearSelectionTask extends MergeTask {

        public ClearSelectionTask(List<Download> downloads) {
            super(FileListAdapter.this.activity, downloads);
        }

        @Override
        public void finishTask() {
            // Same ending as ClearSelectionOperation, run when the inherited MergeTask finishes.
            selectedFiles.clear();
            refresh();
        }
    }


    public class ExcludedItemsRemover extends BatchTask {

        public ExcludedItemsRemover(List<Download> downloads) {
            super(downloads);
        }

        @Override
        public void onFinished(List<Download> list) {
            // Removes only the processed downloads from excludedFiles; no refresh happens here.
            excludedFiles.removeAll(list);
        }
    }
}
