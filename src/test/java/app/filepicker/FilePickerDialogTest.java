/*
 * Exercises the file picker dialog under Robolectric. Each test fills the activity-scoped
 * FilePickerViewModel, shows a FilePickerDialog through the fragment manager, and clicks rows that
 * it builds and binds straight from the dialog's current adapter. A file confirmed with OK reaches
 * the test through labelFormatter, which appends it to picked. The tests cover folder navigation,
 * selection toggling, creating and replacing files, and the message for OK with no selection.
 */
package app.filepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import picker.FileNameFormatter;
import valnonix.apps.vd.R;

@RunWith(RobolectricTestRunner.class)
public class FilePickerDialogTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each test assigns this before calling open, which needs it for the view model provider and
     * the fragment manager.
     */
    AppCompatActivity activity;
    List<File> picked = new ArrayList<>();

    FilePickerDialog open(File root) {
        // ViewModelProvider on the activity returns one instance per activity, so anything asking
        // the same provider sees the values set here.
        FilePickerViewModel model = new ViewModelProvider(activity).get(FilePickerViewModel.class);
        model.title = "Pick";
        model.rootPath = root.getAbsolutePath();
        // The filter accepts every name, so leaving out the hidden file is done by the dialog and
        // not by this filter.
        model.filter = (dir, name) -> true;
        model.nameFormatter = new FileNameFormatter();
        // The method reference appends to picked, which the tests read as the record of what OK
        // handed back.
        model.labelFormatter = picked::add;
        model.allowCreate = true;
        model.showPathHeader = true;
        FilePickerDialog dialog = new FilePickerDialog();
        dialog.show(activity.getSupportFragmentManager(), "picker");
        // show commits its fragment transaction asynchronously, so idling the main looper makes
        // the dialog and its list exist before open returns.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    // The row at position, built and bound as the list would.
    static View row(FilePickerDialog dialog, int position) {
        RecyclerView list = dialog.currentList();
        FileListAdapter adapter = dialog.currentAdapter();
        // The holder is created fresh rather than taken from the RecyclerView, so each call yields
        // a new view bound to the adapter's data at that moment.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    static String name(View row) {
        return ((TextView) row.findViewById(R.id.name)).getText().toString();
    }

    /**
     * Clicks the positive button of the AlertDialog behind the fragment, then idles so any toast
     * or callback has happened before the caller asserts.
     */
    static void ok(FilePickerDialog dialog) {
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void navigatesSelectsCreatesAndHandsTheFileBack() throws Exception {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        File root = tmp.newFolder("root");
        new File(root, "sub").mkdir();
        Files.write(new File(root, "sub/x.txt").toPath(), "x".getBytes());
        File a = new File(root, "a.txt");
        Files.write(a.toPath(), "old".getBytes());
        new File(root, ".hidden").createNewFile();

        FilePickerDialog dialog = open(root);
        // header, go-up row, the folder, then the file; hidden names are left out
        assertEquals(4, dialog.currentAdapter().getItemCount());
        // Position 2 is the folder and 3 the file, after the header and the go-up row.
        assertEquals("sub", name(row(dialog, 2)));
        assertEquals("a.txt", name(row(dialog, 3)));

        // Clicking the folder row moves the adapter's rootPath into it; in the subfolder, position
        // 1 is the go-up row, which returns to the parent.
        row(dialog, 2).performClick();
        assertEquals(new File(root, "sub").getAbsolutePath(), dialog.currentAdapter().rootPath);
        assertEquals("x.txt", name(row(dialog, 2)));
        row(dialog, 1).performClick();
        assertEquals(root.getAbsolutePath(), dialog.currentAdapter().rootPath);

        // an empty name is refused, a new name creates the file and selects it
        EditText field = dialog.dialogView.findViewById(R.id.fileName);
        // With the field still empty, the click sets an error on the TextInputLayout instead of
        // creating a file.
        dialog.dialogView.findViewById(R.id.createFileButton).performClick();
        assertEquals(activity.getString(R.string.filePickerDialogFileNameEmptyErrorMsg),
                String.valueOf(((com.google.android.material.textfield.TextInputLayout) dialog.dialogView.findViewById(R.id.fileNameLayout)).getError()));
        field.setText("new.txt");
        dialog.dialogView.findViewById(R.id.createFileButton).performClick();
        assertTrue(new File(root, "new.txt").exists());
        assertEquals(new File(root, "new.txt"), dialog.currentAdapter().selectedFile);

        // an existing name asks first; replacing empties the file and selects it
        field.setText("a.txt");
        dialog.dialogView.findViewById(R.id.createFileButton).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Replace a.txt?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // Until the confirmation is accepted the file keeps its 3 bytes, "old"; afterwards its
        // length is 0.
        assertEquals(3, a.length());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, a.length());
        assertEquals(a, dialog.currentAdapter().selectedFile);

        // OK passes the selected file to labelFormatter exactly once.
        ok(dialog);
        assertEquals(1, picked.size());
        assertEquals(a, picked.get(0));
    }

    @Test
    public void okWithNothingSelectedShowsItsMessage() throws Exception {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        File root = tmp.newFolder("empty");
        // The folder holds only this file, so with the header and go-up row at 0 and 1 it sits at
        // position 2.
        Files.write(new File(root, "a.txt").toPath(), "a".getBytes());
        FilePickerDialog dialog = open(root);

        // a second tap on the selected file clears the selection
        row(dialog, 2).performClick();
        row(dialog, 2).performClick();
        assertNull(dialog.currentAdapter().selectedFile);
        ok(dialog);
        assertTrue(picked.isEmpty());
        // When nothing is selected, OK calls labelFormatter for no file and shows the no-selection
        // toast instead.
        assertEquals(activity.getString(R.string.filePickerDialogNoFileSelectedMsg), ShadowToast.getTextOfLatestToast());
    }
}
