/*
 * Lists one directory as RecyclerView rows for the file picker: an optional path header, an
 * optional go-up row, then the directory's entries. loadEntries reads, filters and sorts rootPath
 * into entries, and headerCount converts between adapter positions and entry indexes. Clicking a
 * file row either asks the owning FilePickerDialog to open a subdirectory or toggles selectedFile
 * and rebuilds the list. The go-up row pops or replaces the dialog's stack of lists, and both
 * listeners reach the dialog through the navigator.
 */
package app.filepicker;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.os.ConfigurationCompat;
import androidx.recyclerview.widget.RecyclerView;

import io.files.MediaTypes;
import io.files.PathUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import valnonix.apps.vd.R;

import picker.FileNameFormatter;

public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Activity activity;
    public RecyclerView.LayoutManager layoutManager;
    public String rootPath;
    public FilenameFilter filter;
    public FileNameFormatter nameFormatter;
    public boolean showPathHeader;
    public boolean showHidden;
    /**
     * Holds directories first, then files, each group sorted. Rows after the headers map to this
     * list at position minus headerCount().
     */
    public List<File> entries;
    public FileNavigator navigator;
    /**
     * Holds the single file chosen in this list, or null. It draws the checked icon and is what
     * the picker's positive button passes on.
     */
    public File selectedFile;

    /**
     * Has no methods. The click listeners cast it to FilePickerDialog.DialogNavigator, so that is
     * the implementation they require.
     */
    public interface FileNavigator {
    }

    public FileListAdapter(Activity activity, RecyclerView.LayoutManager layoutManager, String rootPath, FilenameFilter filter,
                           FileNameFormatter nameFormatter, boolean showPathHeader, boolean showHidden,
                           FileNavigator navigator) {
        this.activity = activity;
        this.layoutManager = layoutManager;
        this.rootPath = rootPath;
        this.filter = filter;
        this.nameFormatter = nameFormatter;
        this.showPathHeader = showPathHeader;
        this.showHidden = showHidden;
        this.navigator = navigator;
        // Entries are loaded here, when the adapter is built. Later changes to the directory
        // appear only after loadEntries is called again.
        this.entries = loadEntries();
    }

    public static boolean isSelected(FileListAdapter adapter, File entry) {
        File selected = adapter.selectedFile;
        return selected != null && entry.equals(selected);
    }

    @Override
    public int getItemCount() {
        return entries.size() + headerCount();
    }

    // 0: path header, 1: go-up row, 2: file row
    @Override
    public int getItemViewType(int position) {
        if (position == 0 && showPathHeader) {
            return 0;
        } else if (position == (showPathHeader ? 1 : 0) && canGoUp()) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 2:
                final FileViewHolder fileViewHolder = (FileViewHolder) holder;
                // Header rows come first, so the entry index is the position minus headerCount().
                // For example, position 2 with both the header and go-up rows shown reads
                // entries.get(0).
                File entry = entries.get(position - headerCount());
                String extension = PathUtils.getExtension(entry.getName());
                // Directories always get the folder icon, so only files can show the checked icon.
                if (entry.isDirectory()) {
                    fileViewHolder.icon.setImageResource(R.drawable.ic_filetype_folder_with_bg);
                } else {
                    if (isSelected(this, entry)) {
                        fileViewHolder.icon.setImageResource(R.drawable.ic_filetype_checked_with_bg);
                    } else {
                        // Media type ordinals: 1 image, 2 audio, 3 video
                        switch (MediaTypes.getTypeForExtension(extension).ordinal()) {
                            case 1:
                                fileViewHolder.icon.setImageResource(R.drawable.ic_filetype_image_with_bg_on_surface);
                                break;
                            case 2:
                                fileViewHolder.icon.setImageResource(R.drawable.ic_filetype_audio_with_bg_on_surface);
                                break;
                            case 3:
                                fileViewHolder.icon.setImageResource(R.drawable.ic_filetype_video_with_bg_on_surface);
                                break;
                            default:
                                fileViewHolder.icon.setImageResource(R.drawable.ic_filetype_text_with_bg_on_surface);
                        }
                    }
                }

                fileViewHolder.nameView.setText(nameFormatter.format(entry.getName()));

                // Dates use the first locale of the current configuration, in day, abbreviated
                // month and year form. A new formatter is created for each bound row.
                fileViewHolder.dateView.setText(
                        new SimpleDateFormat("dd MMM yyyy",
                                ConfigurationCompat.getLocales(activity.getResources().
                                        getConfiguration()).get(0)
                        ).format(entry.lastModified())
                );

                // FileClickListener reads the entry back from this tag. The listener is attached
                // once per holder, and the row can later be rebound to another entry.
                fileViewHolder.rowView.setTag(entry);
                break;
            case 0:
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.titleView.setText(getTitle());
                break;
            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View headerView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.dialog_file_picker_list_header, parent, false);
            return new HeaderViewHolder(headerView);
        } else if (viewType == 1) {
            View goUpView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.dialog_file_picker_list_item_go_up, parent, false);
            return new GoUpViewHolder(goUpView);
        }

        View fileView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.dialog_file_picker_list_item, parent, false);
        return new FileViewHolder(fileView);
    }

    public boolean canGoUp() {
        // Going up is offered unless PathUtils.isSeparator accepts rootPath. The result both shows
        // or hides the go-up row and changes headerCount().
        return !PathUtils.isSeparator(rootPath);
    }

    /**
     * Counts the rows above the first entry, from 0 to 2. It must agree with getItemViewType,
     * onBindViewHolder and the scroll position computed in FilePickerDialog.createFile.
     */
    public final int headerCount() {
        int count = showPathHeader ? 1 : 0;
        if (canGoUp()) {
            count++;
        }
        return count;
    }

    public String getTitle() {
        return nameFormatter.formatPath(rootPath);
    }

    /**
     * Builds the row list in three passes. It keeps the entries the filter accepts, drops hidden
     * ones unless showHidden is set, then splits directories from files, sorts each group by
     * File's natural pathname order and joins directories first. For example, b.txt, docs and
     * a.txt become docs, a.txt, b.txt.
     */
    public final List<File> loadEntries() {
        List<File> allEntries = PathUtils.listFiles(rootPath);
        ArrayList<File> entriesList = new ArrayList<>(allEntries.size());
        for (File entry : allEntries) {
            // The filter receives each entry's parent directory and bare name, as
            // FilenameFilter.accept expects.
            if (filter.accept(entry.getParentFile(), entry.getName()))
                entriesList.add(entry);
        }

        if (!showHidden) {
            ArrayList<File> visibleEntriesList = new ArrayList<>(entriesList.size());
            for (File entry : entriesList) {
                // Hidden status is judged on the formatted name, not the raw one, so nameFormatter
                // can change which entries are dropped.
                if (!PathUtils.isHidden(nameFormatter.format(entry.getName())))
                    visibleEntriesList.add(entry);
            }
            entriesList = visibleEntriesList;
        }

        ArrayList<File> dirsList = new ArrayList<>(entriesList.size());
        ArrayList<File> filesList = new ArrayList<>(entriesList.size());
        for (File entry : entriesList) {
            if (entry.isDirectory()) {
                dirsList.add(entry);
            } else {
                filesList.add(entry);
            }
        }

        Collections.sort(dirsList);
        Collections.sort(filesList);

        ArrayList<File> sortedEntries = new ArrayList<>(entriesList.size());
        sortedEntries.addAll(dirsList);
        sortedEntries.addAll(filesList);

        return sortedEntries;
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public View rowView;

        public BaseViewHolder(View rowView) {
            super(rowView);
            this.rowView = rowView;
        }
    }

    public static class HeaderViewHolder extends BaseViewHolder {
        public TextView titleView;

        public HeaderViewHolder(View rowView) {
            super(rowView);
            titleView = (TextView) rowView;
        }
    }

    public class GoUpViewHolder extends BaseViewHolder {
        public GoUpViewHolder(View rowView) {
            super(rowView);
            rowView.setOnClickListener(new GoUpClickListener());
        }
    }

    public class GoUpClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            FilePickerDialog.DialogNavigator navigator = (FilePickerDialog.DialogNavigator) FileListAdapter.this.navigator;
            FilePickerDialog dialog = navigator.dialog;
            // With two or more stacked lists, going up pops the top list and shows the one below
            // it, with that list's scroll position and selection as they were. With a single list,
            // it rebuilds from the parent of that list's rootPath instead.
            if (dialog.recyclerViews.size() >= 2 || dialog.currentAdapter().canGoUp()) {
                if (dialog.recyclerViews.size() >= 2) {
                    if (dialog.recyclerViews.size() > 0) {
                        RecyclerView currentList = dialog.currentList();
                        dialog.recyclerViews.remove(currentList);
                        dialog.listContainer.removeView(currentList);
                    }
                    if (dialog.recyclerViews.size() > 0) {
                        dialog.currentList().setVisibility(View.VISIBLE);
                        dialog.updateEmptyViews();
                    }
                } else if (!PathUtils.isSeparator(dialog.currentAdapter().rootPath)) {
                    String parentPath = PathUtils.getParentPath(dialog.currentAdapter().rootPath);
                    // Clearing first leaves the parent list as the only one on the stack once
                    // openPath pushes it.
                    dialog.recyclerViews.clear();
                    dialog.listContainer.removeAllViews();
                    dialog.openPath(parentPath);
                }
            }
        }
    }

    public class FileViewHolder extends BaseViewHolder {
        public ImageView icon;
        public TextView nameView;
        public TextView dateView;

        public FileViewHolder(View rowView) {
            super(rowView);
            icon = rowView.findViewById(R.id.image);
            nameView = rowView.findViewById(R.id.name);
            dateView = rowView.findViewById(R.id.date);
            rowView.setOnClickListener(new FileClickListener());
        }
    }

    public class FileClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            File entry = (File) v.getTag();
            // Opening a directory pushes a new list onto the dialog and leaves this one hidden
            // underneath for the go-up row.
            if (entry.isDirectory()) {
                String absolutePath = entry.getAbsolutePath();
                FilePickerDialog dialog = ((FilePickerDialog.DialogNavigator) navigator).dialog;
                dialog.openPath(absolutePath);
            } else {
                // Tapping the selected file clears the selection, and tapping another file moves
                // it there, since only one selectedFile is kept.
                selectedFile = isSelected(FileListAdapter.this, entry) ? null : entry;
                // Rereading the directory and notifying redraws the icons, including the checked
                // one, and triggers the dialog's AdapterChangeObserver.
                entries = loadEntries();
                notifyDataSetChanged();
            }
        }
    }
}
