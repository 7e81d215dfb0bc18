/*
 * Drives the file browser inside the main activity under Robolectric. It works on a temporary
 * download folder holding a sub folder, two files and a hidden file with set modification times.
 * Each test opens the browser from the main screen's menu and binds adapter rows by hand to read
 * names and reach row views. Actions go through row popups, toolbar popups, name dialogs and the
 * undo snackbar. File work runs on app executor pools, so await polls the file system while idling
 * the main looper, then drains those pools before the listing is checked.
 */
package browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.ads.AdManager;
import app.filebrowser.FileListAdapter2;
import concurrent.AppExecutors;
import dialogs.SortPrefs;
import settings.AppPreferences;
import utils.CommonUtils;
import valnonix.apps.libcommon.mediaplayer.activity.VideoPlayerActivity;
import valnonix.apps.vd.R;
import valnonix.apps.vd.activity.MasterActivity;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Per-test state: the download folder from setUp, and the activity and browser from open().
     */
    File dir;
    MasterActivity activity;
    FileBrowser browser;

    @Before
    public void setUp() throws Exception {
        dir = tmp.newFolder("downloads");
        new File(dir, "sub").mkdir();
        // Times in seconds: b.txt 3000, C.pdf 1000, .hidden 2000, so date order differs from name
        // order.
        file("b.txt", 3000);
        file("C.pdf", 1000);
        file(".hidden", 2000);
        // commit() writes synchronously, so each test starts with hidden files off and no saved
        // sort order.
        AppPreferences.prefs.edit().putBoolean("fileShowHiddenFiles", false).commit();
        SortPrefs.settings.prefs.edit().remove("fileSortOrder").commit();
        AppPreferences.setDownloadDir(dir.getAbsolutePath());
    }

    File file(String name, long modified) throws Exception {
        File f = new File(dir, name);
        f.createNewFile();
        // Times are given in seconds and stored in milliseconds.
        f.setLastModified(modified * 1000);
        return f;
    }

    // The file browser as the main screen's menu opens it.
    void open() {
        activity = Robolectric.buildActivity(MasterActivity.class).setup().get();
        // setup() has already brought the activity to resumed; clicking the menu item makes the
        // browser the current screen, and the idle lets its listing load.
        shadowOf(activity).clickMenuItem(R.id.fileBrowserMenuItem);
        browser = (FileBrowser) activity.current;
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the pools have run all the file tasks given to them so far. */
    public static void drain(Executor... pools) throws InterruptedException {
        for (Executor pool : pools) {
            if (pool instanceof ThreadPoolExecutor) {
                ThreadPoolExecutor counted = (ThreadPoolExecutor) pool;
                // Compares completed and scheduled task counts every 20 ms for up to about ten
                // seconds; the executor only gives approximate counts, so this is a best-effort
                // wait.
                for (int i = 0; i < 500 && counted.getCompletedTaskCount() != counted.getTaskCount(); i++) {
                    Thread.sleep(20);
                }
            } else {
                // one thread: a task queued now runs after the others
                CountDownLatch done = new CountDownLatch(1);
                pool.execute(done::countDown);
                // Fails the test if the queued marker has not run within ten seconds.
                assertTrue(done.await(10, TimeUnit.SECONDS));
            }
        }
    }

    RecyclerView.ViewHolder holder(int position) {
        FileListAdapter2 adapter = browser.adapter;
        // Creates and binds a fresh holder for the position the way the RecyclerView would, so no
        // laid-out list is needed.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(browser.list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    // The header, then each row's name, as bound.
    List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < browser.adapter.getItemCount(); i++) {
            if (browser.adapter.getItemViewType(i) == 2) {
                continue; // an ad row
            }
            View view = holder(i).itemView;
            // The header row is a plain TextView showing the path; file rows hold their name in a
            // child view.
            rows.add(view instanceof TextView ? ((TextView) view).getText().toString()
                    : ((TextView) view.findViewById(R.id.fileName)).getText().toString());
        }
        return rows;
    }

    FileListAdapter2.FileViewHolder row(String name) {
        for (int i = 0; i < browser.adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = holder(i);
            if (holder instanceof FileListAdapter2.FileViewHolder
                    && ((FileListAdapter2.FileViewHolder) holder).fileName.getText().toString().equals(name)) {
                return (FileListAdapter2.FileViewHolder) holder;
            }
        }
        // Fails the test when no bound row carries that name.
        throw new AssertionError(name + " not listed");
    }

    static void clickInPopup(int id) {
        // Robolectric keeps the latest popup window, which is the one the row or toolbar button
        // just opened.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        idle();
    }

    void rowMenu(String name, int id) {
        row(name).moreActionsButton.performClick();
        clickInPopup(id);
    }

    void toolbar(int id) {
        shadowOf(activity).clickMenuItem(R.id.fileMoreActions);
        clickInPopup(id);
    }

    void tick(String name) {
        row(name).markCheckBox.setChecked(true);
    }

    static AlertDialog enter(String text) {
        // Takes the name dialog just shown, types the text and presses OK; a refused name keeps
        // the dialog open, so its error can be read from the returned dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    static String error(AlertDialog dialog) {
        // String.valueOf turns a missing error into the text "null".
        return String.valueOf(((TextInputLayout) dialog.findViewById(R.id.nameInputLayout)).getError());
    }

    static void await(File file, boolean exists) throws InterruptedException {
        // Polls every 20 ms, about ten seconds at most, until the file reaches the wanted state,
        // then drains the pools so follow-up work queued by the operation has run before the final
        // check.
        for (int i = 0; i < 500 && file.exists() != exists; i++) {
            Thread.sleep(20);
            idle();
        }
        drain(AppExecutors.defaultExecutor, AppExecutors.SERIAL_EXECUTOR, AppExecutors.MEDIA_EXECUTOR);
        idle();
        assertEquals(file.getName(), exists, file.exists());
    }

    static List<String> sorted(String[] names) {
        // Sorts in place so the comparison does not depend on the order the file system lists
        // names in.
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    @Test
    public void browsesInTheSavedOrderWithHiddenFilesPerSetting() {
        open();
        // Default order: the path header, the folder, then files by name ignoring case, so b.txt
        // comes before C.pdf; .hidden is left out.
        assertEquals(Arrays.asList(dir.getAbsolutePath(), "sub", "b.txt", "C.pdf"), rows());

        SortPrefs.settings.prefs.edit().putString("fileSortOrder", "DATE_DESC").commit();
        AppPreferences.prefs.edit().putBoolean("fileShowHiddenFiles", true).commit();
        browser.adapter.refresh();
        List<String> rows = rows();
        // Newest first by the set times: b.txt 3000, .hidden 2000, C.pdf 1000; the five rows are
        // the header, sub and these three files.
        assertEquals(Arrays.asList("b.txt", ".hidden", "C.pdf"), rows.subList(rows.size() - 3, rows.size()));
        assertEquals(5, rows.size());
    }

    @Test
    public void opensFoldersInPlaceAndFilesInTheirApp() throws Exception {
        file("v.mp4", 10);
        // With ads marked as not loaded, the adapter positions hold only the header and file rows.
        AdManager.getInstance().adsLoaded = false; // no ad rows yet
        open();
        row("sub").itemView.performClick();
        assertEquals(new File(dir, "sub").getAbsolutePath(), browser.adapter.currentPath);
        // The sub folder is empty, so the browser shows its empty state.
        assertTrue(browser.operations.isEmptyState());
        // Back first goes up to the parent folder.
        activity.onBackPressed();
        assertEquals(dir.getAbsolutePath(), browser.adapter.currentPath);

        row("b.txt").itemView.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        // Files are opened with a VIEW intent carrying a content URI and the file's MIME type.
        assertEquals("content", view.getData().getScheme());

        row("v.mp4").itemView.performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        // Videos go to the built-in player with a plain file URI.
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(Uri.fromFile(new File(dir, "v.mp4")), play.getData());

        // Back at the top of the download folder leads to the browser
        activity.onBackPressed();
        assertSame(activity.browserFactory.getInstance(), activity.current);
        // Leaving the file browser keeps the main activity open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void searchLeavesTheMatchingNames() throws Exception {
        // the PIN lock's hidden prefix is not searched
        file(CommonUtils.addHiddenPrefix("e.txt"), 500);
        AdManager.getInstance().adsLoaded = false; // no ad rows yet
        open();
        shadowOf(activity).clickMenuItem(R.id.fileSearch);
        // "B" keeps both b.txt and sub, which contains a lower-case b, so matching ignores case;
        // C.pdf drops out.
        browser.adapter.searchOverlay.getSearchField().setText("B");
        assertEquals(Arrays.asList(dir.getAbsolutePath(), "sub", "b.txt"), rows());
        // "ck" matches no listed name, and the hidden-prefixed file is not matched either.
        browser.adapter.searchOverlay.getSearchField().setText("ck");
        assertEquals(Arrays.asList(dir.getAbsolutePath()), rows());
        assertTrue(browser.adapter.isFilteredEmpty());
        // Back closes the search and the unfiltered list returns.
        activity.onBackPressed();
        assertEquals(5, rows().size());
    }

    @Test
    public void renamesFromTheRowMenuAndTheToolbar() {
        open();
        rowMenu("b.txt", R.id.rename);
        // Each refused name keeps the dialog open with its own error: empty, unchanged, or already
        // used by another file.
        assertEquals(activity.getString(R.string.renameNoNameError), error(enter("")));
        assertEquals(activity.getString(R.string.renameSameNameError), error(enter("b.txt")));
        assertEquals(activity.getString(R.string.renameAlreadyExistsError), error(enter("C.pdf")));
        // A free name closes the dialog and renames the file on disk straight away.
        assertFalse(enter("r.txt").isShowing());
        assertTrue(new File(dir, "r.txt").exists());
        assertFalse(new File(dir, "b.txt").exists());
        assertTrue(rows().contains("r.txt"));

        // with nothing ticked the toolbar action first shows the check boxes
        toolbar(R.id.rename);
        assertEquals(View.VISIBLE, row("r.txt").markCheckBox.getVisibility());
        // With one row ticked, the same toolbar action opens the rename dialog for that file.
        tick("r.txt");
        toolbar(R.id.rename);
        enter("t.txt");
        assertTrue(new File(dir, "t.txt").exists());
        assertTrue(rows().contains("t.txt"));
    }

    @Test
    public void deleteHidesTheRowUndoRestoresItOtherwiseTheFileGoes() throws Exception {
        open();
        rowMenu("C.pdf", R.id.delete);
        // The row disappears at once, while the file stays on disk until the snackbar goes.
        assertFalse(rows().contains("C.pdf"));
        // Pressing the snackbar's action is the undo.
        browser.adapter.undoHolder.snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        idle();
        assertTrue(rows().contains("C.pdf"));
        assertTrue(new File(dir, "C.pdf").exists());

        rowMenu("C.pdf", R.id.delete);
        // Dismissing the snackbar without undo lets the deletion go ahead in the background.
        browser.adapter.undoHolder.snackbar.dismiss();
        await(new File(dir, "C.pdf"), false);
        assertFalse(rows().contains("C.pdf"));
        boolean removed = false;
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        // The deletion is also sent to the content resolver; one of its statements must name the
        // file's absolute path.
        for (ShadowContentResolver.DeleteStatement statement : resolver.getDeleteStatements()) {
            removed |= Arrays.asList(statement.getSelectionArgs()).contains(new File(dir, "C.pdf").getAbsolutePath());
        }
        assertTrue(removed);
    }

    @Test
    public void copiesCutsPastesAndCreatesFolders() throws Exception {
        open();
        // The first press with nothing ticked shows the check boxes; the second copies the ticked
        // file.
        toolbar(R.id.copy);
        tick("b.txt");
        toolbar(R.id.copy);
        toolbar(R.id.paste);
        // Pasting into the folder the file came from gives the copy a _1 suffix before the
        // extension, b.txt becoming b_1.txt.
        await(new File(dir, "b_1.txt"), true);
        assertTrue(rows().contains("b_1.txt"));
        // The busy indicator is hidden again once the paste has finished.
        assertEquals(View.GONE, browser.busyView.getVisibility());

        // a cut pasted into its own folder stays as it is
        toolbar(R.id.cut);
        tick("C.pdf");
        toolbar(R.id.cut);
        toolbar(R.id.paste);
        // Waits up to 200 rounds of 20 ms, about four seconds, for the clipboard to empty as a
        // sign that the paste was handled.
        for (int i = 0; i < 200 && !browser.clipboard.directories.isEmpty(); i++) {
            Thread.sleep(20);
        }
        await(new File(dir, "C.pdf"), true);
        // The folder holds the earlier names plus the copy, and nothing else.
        assertEquals(Arrays.asList(".hidden", "C.pdf", "b.txt", "b_1.txt", "sub"), sorted(dir.list()));
        toolbar(R.id.cut);
        tick("C.pdf");
        toolbar(R.id.cut);
        // Opens sub so the paste goes there.
        row("sub").itemView.performClick();
        toolbar(R.id.paste);
        await(new File(dir, "sub/C.pdf"), true);
        // The cut moved the file, so it is gone from the top folder.
        assertFalse(new File(dir, "C.pdf").exists());
        assertTrue(rows().contains("C.pdf"));

        toolbar(R.id.createFolder);
        // The new folder is made in the folder on screen, which is still sub.
        enter("made");
        assertTrue(new File(dir, "sub/made").isDirectory());
        assertTrue(rows().contains("made"));
    }

    @Test
    public void warnsAboutStorageAndForgetsADismissedWarning() {
        // A download folder inside the app's external files area brings up the warning that such
        // files are removed with the app.
        File appDir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "dl");
        appDir.mkdirs();
        AppPreferences.setDownloadDir(appDir.getAbsolutePath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open();
        View container = browser.rootView.findViewById(R.id.fileMessageContainer);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(activity.getString(R.string.filesDeletedOnAppUninstallMsg),
                ((TextView) container.findViewById(R.id.stateMessageText)).getText().toString());
        // Dismissing hides the message, and a later state update keeps it hidden.
        container.findViewById(R.id.stateMessageButton).performClick();
        assertEquals(View.GONE, container.getVisibility());
        browser.storagePresenter.updateState();
        assertEquals(View.GONE, container.getVisibility());

        // A removed storage still gets its own message even after the earlier warning was
        // dismissed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        browser.storagePresenter.updateState();
        assertEquals(activity.getString(R.string.storageNotMountedMsg),
                ((TextView) container.findViewById(R.id.stateMessageText)).getText().toString());
    }
}
