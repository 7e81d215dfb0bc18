/*
 * Robolectric test of the PIN-lock flow. DownloadLauncher.startDownload hides the download
 * folder's contents by adding a ".locked_" prefix, and startUpload takes the prefix off again. The
 * media index is updated both ways: through delete statements on the content resolver, and through
 * paths handed to the media scanner. The jobs run off the test thread, so await polls for a file
 * the job creates and then settles the default executor and the main looper before asserting.
 */
package filejob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.util.Arrays;

import browser.FileBrowserTest;
import concurrent.AppExecutors;
import download.SegmentFiles;
import lock.DownloadLauncher;
import settings.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Waits for the job that makes this file to end. */
    static void await(File expected) throws InterruptedException {
        // Poll at most 500 times, 20 ms apart, which is about ten seconds, because the job's file
        // can appear before its later steps.
        for (int i = 0; i < 500 && !expected.exists(); i++) {
            Thread.sleep(20);
        }
        FileBrowserTest.drain(AppExecutors.defaultExecutor);
        // Idling the main looper runs callbacks the job posted there, such as media-index updates.
        shadowOf(Looper.getMainLooper()).idle();
        // After a timeout, the failure message names the missing path.
        assertTrue(expected + " missing", expected.exists());
    }

    @Test
    public void pinLockHidesTheDownloadFolderAndUnlockShowsIt() throws Exception {
        File dir = tmp.newFolder("downloads");
        new File(dir, "a.mp4").createNewFile();
        new File(dir, "sub").mkdir();
        new File(dir, "sub/b.mp4").createNewFile();
        // an HLS download folder is handled as one item: its segments keep their names
        new File(dir, "seg").mkdir();
        // The playlist file makes "seg" a segmented folder, so it is renamed as a whole.
        new File(dir, "seg/" + SegmentFiles.M3U8_PLAYLIST_NAME).createNewFile();
        new File(dir, "seg/video_seg_1").createNewFile();
        AppPreferences.setDownloadDir(dir.getAbsolutePath());

        DownloadLauncher.startDownload(RuntimeEnvironment.getApplication());
        await(new File(dir, ".locked_seg"));
        // Files in plain subfolders are prefixed too (b.mp4 becomes .locked_b.mp4). The files
        // inside the segmented folder keep their names.
        assertEquals("[.locked_a.mp4, .locked_seg, .locked_sub]", sorted(dir.list()));
        assertEquals("[.locked_b.mp4]", sorted(new File(dir, ".locked_sub").list()));
        assertEquals("[" + SegmentFiles.M3U8_PLAYLIST_NAME + ", video_seg_1]", sorted(new File(dir, ".locked_seg").list()));
        // the hidden files leave the media index
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        boolean removed = false;
        // Any delete statement whose selection arguments hold a.mp4's absolute path counts as
        // removing it from the index.
        for (ShadowContentResolver.DeleteStatement statement : resolver.getDeleteStatements()) {
            removed |= Arrays.asList(statement.getSelectionArgs()).contains(new File(dir, "a.mp4").getAbsolutePath());
        }
        assertTrue(removed);

        DownloadLauncher.startUpload(RuntimeEnvironment.getApplication());
        // Waiting on "seg" works because its reappearance under its plain name marks the unlock
        // job as done.
        await(new File(dir, "seg"));
        assertEquals("[a.mp4, seg, sub]", sorted(dir.list()));
        assertEquals("[b.mp4]", sorted(new File(dir, "sub").list()));
        assertFalse(new File(dir, ".locked_sub").exists());
        // shown again, the files are scanned into the media index
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(new File(dir, "sub/b.mp4").getAbsolutePath()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(new File(dir, "a.mp4").getAbsolutePath()));
    }

    static String sorted(String[] names) {
        // Sorts in place so the comparison does not depend on the order list() returns.
        Arrays.sort(names);
        return Arrays.toString(names);
    }
}
