/*
 * Shows a file-choosing dialog whose settings come from an activity-scoped FilePickerViewModel and
 * whose content is a stack of RecyclerViews, one per opened directory. onAttach copies the start
 * path and onStart opens it. Each openPath pushes a new list and hides the previous one, and
 * FileListAdapter's click listeners push onto or pop from the same stack. currentList,
 * currentAdapter and updateEmptyViews all read the last list, so at least one list must be open.
 * When allowCreate is set, a name field lets the user create an empty file in the current
 * directory, which is then selected.
 */
package app.filepicker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.drawable.ErrorClearingWatcher;

import com.google.android.material.textfield.TextInputLayout;

import decoration.ItemDecorationWrapper;

import dialogs.DialogBuilderHelper;

import graphics.DrawableBuilder;

import input.KeyboardUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import messages.MessageUtils;

import valnonix.apps.vd.R;

import common.MpegDashPlaylistIdSerializer;

public class FilePickerDialog extends androidx.fragment.app.DialogFragment {

    public static final int ROOT_INDEX = 0;
    /**
     * Holds the stack of directory lists, whose views are added to listContainer in the same
     * order. The list shown is the last one.
     */
    public List<RecyclerView> recyclerViews = new ArrayList<>();

    public String initialPath;
    public boolean showPathHeader;

    public View dialogView;
    public FrameLayout listContainer;
    public View emptyContainer;
    public TextView emptyHeader;
    public View emptySpacer;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        inflateView();

        return new AlertDialog.Builder(getActivity())
                .setTitle(getViewModel().title)
                .setView(dialogView)
                .setPositiveButton(R.string.filePickerDialogPositiveButton, new DialogButtonClickListener(this))
                .setNegativeButton(R.string.filePickerDialogNegativeButton, new DialogBuilderHelper.DialogNoOpListener())
                .create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The view model comes from the hosting activity's ViewModelProvider, so whoever opens the
        // dialog sets these values there beforehand.
        FilePickerViewModel model = getViewModel();
        initialPath = model.rootPath;
        showPathHeader = model.showPathHeader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflateView();
        return dialogView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only the first start opens initialPath. Later starts keep the existing stack and the
        // directory the user navigated to.
        if (recyclerViews.isEmpty()) {
            openPath(initialPath);
        }
    }

    public final void openPath(String path) {
        // Each directory gets its own layout manager, adapter and RecyclerView, and the adapter
        // reads the directory in its constructor.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        FilePickerViewModel model = getViewModel();
        FileListAdapter adapter = new FileListAdapter(
                getActivity(),
                layoutManager,
                path,
                model.filter,
                model.nameFormatter,
                showPathHeader,
                model.showHidden,
                new DialogNavigator());
        // The observer keeps the empty-state views and header text current whenever this adapter
        // reports a data change.
        adapter.registerAdapterDataObserver(new AdapterChangeObserver());

        RecyclerView recyclerView = (RecyclerView) LayoutInflater
                .from(getContext())
                .inflate(R.layout.dialog_file_picker_list, null);
        String title = adapter.getTitle();

        // The empty-state header mirrors the path title only when path headers are enabled.
        if (showPathHeader) {
            emptyHeader.setVisibility(View.VISIBLE);
            emptyHeader.setText(title);
        } else {
            emptyHeader.setVisibility(View.GONE);
        }

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        final Drawable divider = DrawableFactory.build(new DrawableBuilder(getContext()),
                R.dimen.filePickerItemDividerStart, R.dimen.filePickerItemDividerEnd);
        recyclerView.addItemDecoration(new ItemDecorationWrapper(divider, true));

        // The previous list is hidden rather than removed, so going up can show it again
        // unchanged.
        if (recyclerViews.size() > 0) {
            currentList().setVisibility(View.GONE);
        }
        // The new list must be on the stack before updateEmptyViews runs, because that method
        // reads currentAdapter().
        recyclerViews.add(recyclerView);
        listContainer.addView(recyclerView);
        updateEmptyViews();
    }

    public final void inflateView() {
        // Both onCreateDialog and onCreateView call this method, and the null check keeps a single
        // view with one set of listeners.
        if (dialogView != null) {
            return;
        }

        dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_file_picker, null);
        FilePickerViewModel model = getViewModel();

        listContainer = dialogView.findViewById(R.id.listContainer);

        emptyContainer = dialogView.findViewById(R.id.emptyMsgContainer);
        emptyHeader = dialogView.findViewById(R.id.emptyMsgHeader);
        emptySpacer = dialogView.findViewById(R.id.emptyMsgSpacerItem);

        // The create-file row is made visible only when allowCreate is set.
        if (model.allowCreate) {
            TextInputLayout tilInputFileName = dialogView.findViewById(R.id.fileNameLayout);
            EditText fileNameField = tilInputFileName.findViewById(R.id.fileName);
            fileNameField.addTextChangedListener(new ErrorClearingWatcher(tilInputFileName));
            String fileName = model.pendingFileName;

            // A null or empty pending name leaves the field blank.
            fileNameField.setText(fileName != null && !fileName.isEmpty() ? model.pendingFileName : "");
            dialogView.findViewById(R.id.createFileButton)
                    .setOnClickListener(new CreateFileClickListener(tilInputFileName, fileNameField));
            dialogView.findViewById(R.id.createFileContainer).setVisibility(View.VISIBLE);
        }
    }

    public final RecyclerView currentList() {
        // Throws IndexOutOfBoundsException when no list is open yet, for example before onStart.
        return recyclerViews.get(recyclerViews.size() - 1);
    }

    public final FileListAdapter currentAdapter() {
        return (FileListAdapter) currentList().getAdapter();
    }

    public final FilePickerViewModel getViewModel() {
        return new ViewModelProvider(getActivity()).get(FilePickerViewModel.class);
    }

    public class DialogNavigator implements FileListAdapter.FileNavigator {
        // Lets the adapter reach the dialog that created it.
        public final FilePickerDialog dialog = FilePickerDialog.this;
    }

    public class CreateFileClickListener implements View.OnClickListener {
        public TextInputLayout tilInputFileName;
        public EditText fileNameField;

        public CreateFileClickListener(TextInputLayout tilInputFileName, EditText fileNameField) {
            this.tilInputFileName = tilInputFileName;
            this.fileNameField = fileNameField;
        }

        @Override
        public void onClick(View v) {
            String fileName = MpegDashPlaylistIdSerializer.getRequiredText(
                    getActivity(),
                    fileNameField,
                    tilInputFileName,
                    R.string.filePickerDialogFileNameEmptyErrorMsg);
            // A null result from getRequiredText ends the click without creating anything.
            if (fileName == null)
                return;

            // The name returned by the formatter's getUniqueName for the current directory is the
            // one that is checked and created.
            fileName = getViewModel().nameFormatter.getUniqueName(currentAdapter().rootPath, fileName);

            FileListAdapter adapter = currentAdapter();
            // An existing file needs confirmation first. The confirm button's ConfirmClickListener
            // then calls createFile with the same name.
            if (new File(adapter.rootPath, fileName).exists()) {
                DialogBuilderHelper.createConfirmDialog(
                        getActivity(),
                        -1,
                        getActivity().getString(R.string.filePickerFileOverrideDialogTitle),
                        getActivity().getString(R.string.filePickerFileOverrideDialogMessage, fileName),
                        getActivity().getString(R.string.filePickerFileOverrideDialogPositiveButton),
                        getActivity().getString(R.string.filePickerFileOverrideDialogNegativeButton),
                        new ConfirmClickListener(this, fileName),
                        new DialogBuilderHelper.DialogNoOpListener())
                        .show();
            } else {
                createFile(fileName);
            }
        }

        /**
         * Creates the file in the current list's directory and rereads that list. If the new file
         * shows up, it is selected and scrolled to. For example, with a path header and a go-up
         * row, a file at entries index 3 is scrolled to row 5.
         */
        public final void createFile(String fileName) {
            FileListAdapter adapter = currentAdapter();
            try {
                // Replaces any existing file with an empty one and selects it
                File file = new File(adapter.rootPath, fileName);
                file.delete();
                file.createNewFile();
                adapter.entries = adapter.loadEntries();
                adapter.notifyDataSetChanged();
                // The filter or the hidden-name rule can keep the file out of the list, in which
                // case nothing is selected or scrolled.
                if (adapter.entries.contains(file)) {
                    adapter.selectedFile = file;
                    RecyclerView.LayoutManager layoutManager = adapter.layoutManager;
                    int indexOf = adapter.entries.indexOf(file);
                    layoutManager.scrollToPosition(adapter.headerCount() + indexOf);
                }
            } catch (IOException e) {
                Activity activity = adapter.activity;
                MessageUtils.showError(activity,
                        activity.getString(R.string.filePickerDialogCantCreateFileErrorMsg, e.getMessage()));
            }
            // Runs on success and failure alike, so the name field is reset and the keyboard
            // closed either way.
            fileNameField.setText("");
            KeyboardUtils.hideKeyboard(fileNameField);
        }
    }


    /**
     * Registered on every adapter, yet it works on currentAdapter(), the top of the stack, and not
     * on the adapter that fired.
     */
    public class AdapterChangeObserver extends RecyclerView.AdapterDataObserver {

        @Override
        public void onChanged() {
            updateEmptyViews();
            emptyHeader.setText(currentAdapter().getTitle());
        }
    }

    public final void updateEmptyViews() {
        FileListAdapter adapter = currentAdapter();
        // Holds a View visibility constant: VISIBLE when the current directory has no entries and
        // GONE otherwise.
        int isEmpty = adapter.entries.isEmpty() ? View.VISIBLE : View.GONE;
        emptyContainer.setVisibility(isEmpty);
        // The spacer shows only for an empty directory that also has a go-up row.
        int isEmptyAndCanGoUp = adapter.entries.isEmpty() && adapter.canGoUp() ? View.VISIBLE : View.GONE;
        emptySpacer.setVisibility(isEmptyAndCanGoUp);
    }
}
