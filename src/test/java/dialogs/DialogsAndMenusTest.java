/*
 * Robolectric tests that drive the file screens' dialogs, the toolbar's popup action menu and the
 * file-list search inside a live MasterActivity, using three empty files it creates in the
 * activity's cache directory. A dialog test shows a dialog, edits its name field, and clicks the
 * positive button through show and click. Both helpers idle the main looper, so listeners posted
 * there have run before anything is asserted. A refused rename name becomes an error on the input
 * layout and the dialog stays open, while an I/O failure ends in a toast and the dialog closes.
 * The sort and search tests read their results back through SortPrefs and the adapter's
 * visibleItems.
 */
package dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.file.FileEntry;
import app.filebrowser.FileListAdapter2;
import app.thumbnail.ThumbnailCache;
import errors.InvalidNameException;
import sorting.SortOrder;
import ui.menu.PhoneActionsMenu;
import ui.toolbar.ToolbarController;
import valnonix.apps.vd.R;
import valnonix.apps.vd.activity.MasterActivity;

/**
 * The file screens' dialogs, the anchored action menu and the search over a file list.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsAndMenusTest {
    /**
     * Rebuilt in setUp, so each test gets its own activity and its own dialogs.
     */
    MasterActivity activity;
    File dir;

    @Before
    public void setUp() throws IOException {
        // setup() runs the activity through creation and resume, so toolbarController and its
        // toolbar exist when the menu and search tests use them.
        activity = Robolectric.buildActivity(MasterActivity.class).setup().get();
        dir = new File(activity.getCacheDir(), "files");
        dir.mkdirs();
        // Two names share the prefix "cli" and one does not, which gives the search test 2 matches
        // for "CLI", 1 for "clip" and 3 with no query.
        for (String name : new String[]{"clip.mp4", "cliff.mp3", "notes.txt"}) {
            new File(dir, name).createNewFile();
        }
    }

    // The show listener, which binds the button, runs from the main looper.
    void show(AlertDialog dialog) {
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void click(AlertDialog dialog) {
        // Clicking the view goes through the same path a user's tap takes, so the show listener's
        // binding is what gets exercised.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void renameShowsTheRefusalAndStaysOpen() {
        List<String> renamed = new ArrayList<>();
        // The rename action refuses names starting "bad" with an InvalidNameException, fails those
        // starting "io" with an IOException, and otherwise records "old>new".
        AlertDialog dialog = DialogFactory.createRenameDialog(activity, new FileEntry(new File(dir, "clip.mp4")), (name, item) -> {
            if (name.startsWith("bad")) {
                throw new InvalidNameException("No good");
            } else if (name.startsWith("io")) {
                throw new IOException();
            }
            renamed.add(item.getName() + ">" + name);
        });
        show(dialog);
        TextInputLayout layout = dialog.findViewById(R.id.nameInputLayout);
        EditText name = dialog.findViewById(R.id.name);
        // Files start with their extension only.
        assertEquals(".mp4", name.getText().toString());
        name.setText("bad.mp4");
        // The exception's message "No good" is shown as the layout's error text, and the dialog is
        // not dismissed.
        click(dialog);
        assertEquals("No good", layout.getError().toString());
        assertTrue(dialog.isShowing());
        name.setText("good.mp4");
        // Editing the field clears the error before any new click.
        assertNull(layout.getError());
        click(dialog);
        // Exactly one rename ran, clip.mp4 to good.mp4, and success dismisses the dialog.
        assertEquals("[clip.mp4>good.mp4]", renamed.toString());
        assertFalse(dialog.isShowing());

        // Any name now fails with an IOException. Clicking with the prefilled ".mp4" shows the
        // generic rename error as a toast, not on the field, and closes the dialog.
        dialog = DialogFactory.createRenameDialog(activity, new FileEntry(new File(dir, "clip.mp4")), (n, item) -> {
            throw new IOException();
        });
        show(dialog);
        click(dialog);
        assertEquals(activity.getString(R.string.renameUnknownError), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void createFolderChecksTheNameAndRefreshes() {
        // A one-element array, so the anonymous callback can count how often it runs.
        int[] refreshed = {0};
        DialogBuilderHelper.RefreshCallback callback = new DialogBuilderHelper.RefreshCallback() {
            @Override
            public void refresh() {
                refreshed[0]++;
            }
        };
        AlertDialog dialog = DialogFactory.createFolderDialog(activity, dir.getPath(), callback);
        show(dialog);
        // An empty name sets the no-name error on the layout and does not call refresh.
        click(dialog);
        assertEquals(activity.getString(R.string.createFolderNoNameError),
                ((TextInputLayout) dialog.findViewById(R.id.nameInputLayout)).getError().toString());
        ((EditText) dialog.findViewById(R.id.name)).setText(" Movies ");
        click(dialog);
        // The name " Movies " was entered with spaces, yet the folder is "Movies", so the name is
        // trimmed before the directory is made.
        assertTrue(new File(dir, "Movies").isDirectory());
        assertEquals(1, refreshed[0]);

        // A second dialog asks for "Movies" again. That folder now exists, so the result is the
        // generic create-folder toast and no second refresh.
        dialog = DialogFactory.createFolderDialog(activity, dir.getPath(), callback);
        show(dialog);
        ((EditText) dialog.findViewById(R.id.name)).setText("Movies");
        click(dialog);
        assertEquals(activity.getString(R.string.createFolderUnknownError), ShadowToast.getTextOfLatestToast());
        assertEquals(1, refreshed[0]);
    }

    @Test
    public void sortChoiceIsStoredAndPreselected() {
        List<SortOrder> changes = new ArrayList<>();
        AlertDialog dialog = DialogFactory.createSortDialog(activity, changes::add);
        show(dialog);
        ListView list = dialog.getListView();
        // The dialog lists seven sort orders.
        assertEquals(7, list.getCount());
        // Picking position 2 stores NAME_DESC in SortPrefs and hands it to the change callback.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(SortOrder.NAME_DESC, SortPrefs.getSortOrder());
        assertEquals("[NAME_DESC]", changes.toString());
        dialog = DialogFactory.createSortDialog(activity, changes::add);
        show(dialog);
        // A new dialog preselects the stored order.
        assertEquals(2, dialog.getListView().getCheckedItemPosition());
        // Picking the stored order again changes nothing.
        dialog.getListView().performItemClick(null, 2, 2);
        // The callback still holds one change, so choosing the current order does not notify.
        assertEquals(1, changes.size());
    }

    @Test
    public void actionMenuOpensAtTheToolbarAndRunsTheItem() {
        List<String> clicked = new ArrayList<>();
        // The menu-level listener records "filter <id>" and returns false. The item's own listener
        // from clickListeners then also runs, as the recorded order below shows.
        PhoneActionsMenu menu = new PhoneActionsMenu(activity.toolbarController.toolbar, id -> clicked.add("filter " + id) && false);
        menu.clickListeners.put(R.id.sort, v -> clicked.add("sort"));
        menu.show();
        assertTrue(menu.popupWindow.isShowing());
        menu.popupWindow.getContentView().findViewById(R.id.sort).performClick();
        assertEquals("[filter " + R.id.sort + ", sort]", clicked.toString());
        // A click on an item dismisses the popup after both listeners have run.
        assertFalse(menu.popupWindow.isShowing());
        // Shown again, it reuses its window.
        menu.show();
        assertTrue(menu.popupWindow.isShowing());
    }

    @Test
    public void searchFiltersTheFileListInTheToolbar() {
        ToolbarController toolbar = activity.toolbarController;
        // The adapter lists the test folder. The remaining arguments are null or fresh because
        // search only needs the file list and the toolbar.
        FileListAdapter2 adapter = new FileListAdapter2(activity, new View(activity), toolbar, dir.getPath(), null, null,
                new ThumbnailCache(), null);
        adapter.searchOverlay.open();
        // Opening search places the overlay view over the toolbar and hides the toolbar itself.
        assertTrue(toolbar.isViewInOverlay(adapter.searchOverlay.overlayView));
        assertEquals(View.GONE, toolbar.toolbar.getVisibility());
        // "CLI" matches clip.mp4 and cliff.mp3, so matching ignores case.
        adapter.searchOverlay.getSearchField().setText("CLI");
        assertEquals(2, adapter.visibleItems.size());
        adapter.searchOverlay.getSearchField().setText("clip");
        assertEquals("clip.mp4", adapter.visibleItems.get(0).getName());
        assertEquals(1, adapter.visibleItems.size());
        // Clearing the query brings back all three files while the overlay stays open.
        adapter.searchOverlay.overlayView.findViewById(R.id.clearButton).performClick();
        assertEquals(3, adapter.visibleItems.size());
        // Cancel removes the overlay and shows the toolbar again.
        adapter.searchOverlay.overlayView.findViewById(R.id.cancelButton).performClick();
        assertFalse(toolbar.isViewInOverlay(adapter.searchOverlay.overlayView));
        assertEquals(View.VISIBLE, toolbar.toolbar.getVisibility());
    }
}
