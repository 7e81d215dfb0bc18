/*
 * Drives the downloads screen under Robolectric. Each test seeds download rows, the simulated
 * network, the storage state and preferences. It then builds the fragment by hand inside a bare
 * themed activity and reads the list rows, the state banner, toasts and the service intents the
 * screen starts. setUp resets the stored data before every test so downloads and ids do not leak
 * between tests. After every change to the environment a test calls idle, so the screen's periodic
 * refresh can react and the views are laid out before they are read.
 */
package app.download.ui;

import static app.download.DownloadTestKit.network;
import static app.download.DownloadTestKit.newDownload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import app.ads.AdManager;
import app.download.DownloadTestKit;
import downloadlist.DownloadAdapter;
import app.promo.PromoHelper;
import valnonix.apps.vd.activity.MasterActivity;
import db.dao.DaoRegistry;
import db.dao.DataTestSupport;
import settings.AppPreferences;
import valnonix.apps.vd.R;

@RunWith(RobolectricTestRunner.class)
public class DownloadScreenTest {
    /**
     * Each seeded download's file is created under this per-test folder, which JUnit deletes after
     * the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * These are set by open; root is the fragment's own view, and banner and every view lookup in
     * the tests go through it, so open must run first.
     */
    public Activity activity;
    public DownloadFragment fragment;
    public View root;

    @Before
    public void setUp() throws Exception {
        // The main test later addresses the first download by the literal id 1, which relies on
        // this reset happening before any row is inserted.
        DataTestSupport.reset();
        // This is the baseline network state. Later calls with other flag pairs make the screen
        // show the no-download-connection and no-connection banners, and the "ONLY_WIFI" value
        // pairs with the downloadInterface preference that a banner button switches to "ANY".
        network(true, false, "ONLY_WIFI");
        // commit writes synchronously, unlike apply, so the value is stored before the screen
        // first reads preferences.
        AppPreferences.prefs.edit().putBoolean("showPowerSavingOnMsg", false).commit();
        // Mounted storage is the baseline; the first test unmounts it briefly to see the storage
        // banner and remounts it before the later checks.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AdManager.getInstance().adsLoaded = true;
    }

    /**
     * Calls the fragment lifecycle methods in order (attach, create, create view, start, resume)
     * instead of going through a fragment manager. The returned view is added to a FrameLayout
     * that becomes the activity's content.
     */
    private void open() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set on the activity before setup runs its onCreate, so the AppCompat views
        // are created with the app theme.
        controller.get().setTheme(R.style.AppTheme);
        activity = controller.setup().get();
        FrameLayout content = new FrameLayout(activity);
        activity.setContentView(content);
        fragment = new DownloadFragment();
        fragment.onAttach(activity);
        fragment.onCreate(null);
        root = fragment.onCreateView(LayoutInflater.from(activity), content, null);
        content.addView(root);
        fragment.onStart();
        fragment.onResume();
        // The first idle lets the initial refresh run and lays the view out, so the RecyclerView
        // has bound rows when tests ask for view holders.
        idle();
    }

    /**
     * Advances the main looper's clock by 1100 ms, just past one refresh period, then measures and
     * lays out root at a fixed 1080 by 1920 size. Without that layout pass the RecyclerView would
     * bind no rows to inspect.
     */
    private void idle() {
        // the screen's timer refreshes the banners at least once a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /**
     * Inserts a download whose file lives in the temp folder and whose URL points at localhost. It
     * then overwrites type, status, downloaded bytes and total size, and returns the new row id.
     * For example, done 250 of size 1000 is shown as 25%.
     */
    private long download(String name, int type, int status, long done, long size) {
        long id = newDownload(new File(tmp.getRoot(), name), "http://127.0.0.1/" + name);
        DaoRegistry.getDownloadDao().setStatusAndSubStatus(id, type, status);
        DaoRegistry.getDownloadDao().setDownloaded(id, done);
        DaoRegistry.getDownloadDao().setSize(id, size);
        return id;
    }

    /**
     * Returns the message text inside the given container, or an empty string when the container
     * is hidden or has no child. An absent or dismissed banner therefore compares equal to "".
     */
    private String banner(int container) {
        ViewGroup group = root.findViewById(container);
        return group.getVisibility() == View.VISIBLE && group.getChildCount() > 0
                ? ((TextView) group.findViewById(R.id.stateMessageText)).getText().toString() : "";
    }

    /**
     * Resolves a string resource through the application, so assertions compare against the same
     * text the screen displays.
     */
    private String s(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    @Test
    public void listShowsDownloadsWithProgressAndBanners() throws Exception {
        // Both rows are seeded before open. The assertions below show the screen shows the second
        // pair of type and status values as a lost connection.
        download("run.mp4", 1, 0, 250, 1000);
        download("lost.mp4", 4, 2004, 10, 1000);
        open();

        RecyclerView list = root.findViewById(R.id.downloadList);
        // the ad row follows the downloads of a short list
        assertEquals(3, list.getAdapter().getItemCount());
        // With two downloads the adapter reports three items, and position 2 is the ad slot.
        assertEquals(DownloadAdapter.VIEW_TYPE_AD, list.getAdapter().getItemViewType(2));
        assertEquals(View.GONE, root.findViewById(R.id.downloadEmptyView).getVisibility());
        String text = "";
        // The two rows' texts are joined into one string, so the checks hold whichever order the
        // list puts the downloads in.
        for (int i = 0; i < 2; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            text += ((TextView) row.findViewById(R.id.downloadItemName)).getText() + " "
                    + ((TextView) row.findViewById(R.id.downloadItemStatus)).getText() + " ";
        }
        assertTrue(text, text.contains("run.mp4") && text.contains("25%"));
        assertTrue(text, text.contains("lost.mp4") && text.contains(s(R.string.downloadConnectionLostErrorMsg)));
        // While the network flags are the baseline, the lost-connection row alone raises the
        // matching banner.
        assertEquals(s(R.string.downloadsWithConnectionLostMsg), banner(R.id.errorMessageContainer));

        network(false, true, "ONLY_WIFI");
        // The banner only changes after idle, once the refresh has seen the new network flags.
        idle();
        assertEquals(s(R.string.noDownloadConnectionMsg), banner(R.id.errorMessageContainer));
        // its button allows any connection and tells the service, which resumes the waiting downloads
        shadowOf(activity.getApplication()).clearStartedServices();
        root.findViewById(R.id.stateMessageButton).performClick();
        assertEquals("ANY", AppPreferences.prefs.getString("downloadInterface", ""));
        assertEquals("DOWNLOAD_CONNECTIVITY_NEW_SETTINGS_IND", shadowOf(activity.getApplication()).getNextStartedService().getAction());
        network(false, false, "ONLY_WIFI");
        idle();
        assertEquals(s(R.string.noConnectionMsg), banner(R.id.errorMessageContainer));
        // The network is still fully down here, yet the storage message replaces the no-connection
        // one, so the storage check takes precedence.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        idle();
        assertEquals(s(R.string.storageNotMountedMsg), banner(R.id.errorMessageContainer));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // Id 1 is run.mp4, the first row inserted after the reset. With storage remounted and the
        // network still down, the battery message wins over the no-connection message.
        DaoRegistry.getDownloadDao().setStatusAndSubStatus(1, 4, 2005);
        idle();
        assertEquals(s(R.string.batteryLowMsg), banner(R.id.errorMessageContainer));

        // the lost-connection banner can be dismissed for good
        DaoRegistry.getDownloadDao().setStatusAndSubStatus(1, 4, 2004);
        // Putting back both the row state and the baseline network brings the lost-connection
        // banner back, and its button is then clicked.
        network(true, false, "ONLY_WIFI");
        idle();
        root.findViewById(R.id.stateMessageButton).performClick();
        idle();
        // The banner stays gone even though the row still carries the lost-connection state.
        assertEquals("", banner(R.id.errorMessageContainer));
    }

    @Test
    public void theNotificationOpensTheDownloadsScreen() {
        // The pending intent is never sent. Robolectric's shadow exposes the intent it wraps, and
        // that intent starts MasterActivity directly.
        Intent start = shadowOf(PromoHelper.createDownloadPendingIntent(
                RuntimeEnvironment.getApplication())).getSavedIntent();
        MasterActivity main = Robolectric.buildActivity(MasterActivity.class, start).setup().get();
        assertTrue(main.current instanceof DownloadFragment);
        assertEquals(s(R.string.downloadViewContainerTitle), main.getTitle().toString());
        // Back leads to the browser, and from there out of the app
        main.onBackPressed();
        // assertSame requires the very instance held by browserFactory, so a second browser object
        // would fail the check.
        assertSame(main.browserFactory.getInstance(), main.current);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void addButtonOpensTheDialogFromTheClipboardAndStartsTheService() throws Exception {
        open();
        // The clipboard is filled after open and before the click, so it already holds the URL
        // when the add dialog opens.
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("url", "https://example.com/videos/clip.mp4"));
        root.findViewById(R.id.downloadAddButton).performClick();
        idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText url = dialog.findViewById(R.id.addDownloadUrl);
        assertEquals("https://example.com/videos/clip.mp4", url.getText().toString());
        // The proposed name is the last path segment of the copied URL.
        assertEquals("clip.mp4", ((EditText) dialog.findViewById(R.id.addDownloadName)).getText().toString());
        shadowOf(activity.getApplication()).clearStartedServices();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals("DOWNLOAD_START_REQ", started.getAction());
        String path = started.getStringExtra("FILEPATH_PARAM");
        // The path in the start request is the proposed name inside the app's download directory,
        // and that file already exists when the intent is read.
        assertEquals(new File(AppPreferences.getDownloadDir(), "clip.mp4").getPath(), path);
        assertTrue(new File(path).exists());
    }

    @Test
    public void rowActionsGoToTheServiceAndItsAnswersShow() throws Exception {
        // Done 1 of 1000 leaves the row partly downloaded, with an action button that sends a
        // pause request.
        long id = download("p.mp4", 1, 0, 1, 1000);
        open();
        RecyclerView list = root.findViewById(R.id.downloadList);
        // the buttons are drawn in the app's colour, readable on the white row
        for (int button : new int[] { R.id.downloadItemAction, R.id.downloadItemRestart, R.id.downloadItemRemove }) {
            assertEquals(activity.getColor(R.color.colorPrimary),
                    ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(button)).getCurrentTextColor());
        }
        shadowOf(activity.getApplication()).clearStartedServices();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.downloadItemAction).performClick();
        Intent pause = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals("DOWNLOAD_PAUSE_REQ", pause.getAction());
        // With -1 as the default, a missing id extra fails the check instead of matching by
        // chance.
        assertEquals(id, pause.getLongExtra("DOWNLOAD_ID_PARAM", -1));

        // The answer is a broadcast limited to the app's package; the idle that follows delivers
        // it, and the screen turns the status into a toast.
        activity.sendBroadcast(new Intent("DOWNLOAD_PAUSE_RESP").setPackage(activity.getPackageName())
                .putExtra("RESPONSE_STATUS_PARAM", "PAUSE_NOT_SUPPORTED"));
        idle();
        assertEquals(s(R.string.downloadPauseNotSupported), ShadowToast.getTextOfLatestToast());

        // The row's state is changed before the resume answer arrives. The NOK status in that
        // answer produces the resume-failed toast.
        DaoRegistry.getDownloadDao().setStatusAndSubStatus(id, 3, 0);
        activity.sendBroadcast(new Intent("DOWNLOAD_RESUME_RESP").setPackage(activity.getPackageName())
                .putExtra("RESPONSE_STATUS_PARAM", "NOK"));
        idle();
        assertEquals(s(R.string.downloadResumeFailed), ShadowToast.getTextOfLatestToast());
        // the answer reloaded the list: the row now offers resume
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.downloadItemAction).performClick();
        assertEquals("DOWNLOAD_RESUME_REQ", shadowOf(activity.getApplication()).getNextStartedService().getAction());
    }
}
