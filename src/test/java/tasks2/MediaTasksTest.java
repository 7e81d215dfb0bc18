/*
 * Runs the audio extraction and merge tasks on small files built by the transcoder test's media
 * helper. It checks the files they write beside their inputs, the paths given to the media
 * scanner, the error toasts and the finish callback. entries wraps files as FileEntry downloads.
 * run executes a task, waits for its background result and then drains the main looper, so the
 * task's posted UI work is done before any assert. hlsFolder builds a stream download folder
 * holding a playlist and two segments.
 */
package tasks2;

import static media.transcode.MediaTranscoderTest.media;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import app.file.FileEntry;
import download.SegmentFiles;
import io.archive.Download;

@RunWith(RobolectricTestRunner.class)
public class MediaTasksTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Counted by the overridden finishTask, to check that the callback runs once per task and not
     * once per file.
     */
    public int finished;

    public static List<Download> entries(File... files) {
        Download[] list = new Download[files.length];
        for (int i = 0; i < files.length; i++) list[i] = new FileEntry(files[i]);
        return Arrays.asList(list);
    }

    public void run(AsyncTask<Void, ?, ?> task) throws Exception {
        // get blocks until the background work ends; only then does idle run the result callbacks
        // queued on the main looper.
        task.execute();
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // An HLS download folder: its playlist and two TS segments with audio muxed in.
    public File hlsFolder() throws Exception {
        File dir = tmp.newFolder("Show");
        new File(dir, SegmentFiles.M3U8_PLAYLIST_NAME).createNewFile();
        File segments = SegmentFiles.getVideoSegmentDir(dir.getPath());
        segments.mkdir();
        // Segment 2 is written before segment 1, so outputs in "1 then 2" order show the tasks
        // sort segments by number, not by the order they were written.
        media(new File(segments, "video_seg_2.ts"), "video/avc", "v2", "audio/mp4a-latm", "a2");
        media(new File(segments, "video_seg_1.ts"), "video/avc", "v1", "audio/mp4a-latm", "a1");
        return dir;
    }

    @Test
    public void convertPutsTheAudioTrackBesideTheVideo() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The payloads are short marker strings, so outputs can be compared as text: this clip's
        // video is "VVVV" and its audio "AAC!".
        File video = media(tmp.newFile("clip.mp4"), "video/avc", "VVVV", "audio/mp4a-latm", "AAC!");
        // An audio-only track in an .avi file is the entry this task cannot convert. It must fail
        // on its own while the other two entries succeed.
        File song = media(tmp.newFile("song.avi"), "audio/mpeg", "MP3.");
        File show = hlsFolder();
        AudioConvertTask task = new AudioConvertTask(activity, entries(video, song, show)) {
            @Override
            public void finishTask() {
                finished++;
            }
        };
        run(task);
        // Outputs keep the input's name with a new extension and are written to the input's parent
        // folder, here the temporary root.
        File m4a = new File(tmp.getRoot(), "clip.m4a"), showM4a = new File(tmp.getRoot(), "Show.m4a");
        assertEquals("AAC!", new String(Files.readAllBytes(m4a.toPath())));
        // The stream folder's audio is its segments' audio joined in segment order: a1, then a2.
        assertEquals("a1a2", new String(Files.readAllBytes(showM4a.toPath())));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().containsAll(Arrays.asList(m4a.getPath(), showM4a.getPath())));
        assertEquals("Couldn't convert: song.avi", ShadowToast.getTextOfLatestToast());
        assertFalse(task.dialog.isShowing());
        // One finishTask call for three entries, even though one of them failed.
        assertEquals(1, finished);
    }

    @Test
    public void mergeMakesOneFileOfAStreamFolder() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File show = hlsFolder();
        run(new MergeTask(activity, entries(show)) {
            @Override
            public void finishTask() {
                finished++;
            }
        });
        File merged = new File(tmp.getRoot(), "Show.mp4");
        // The merged bytes are the video payloads in segment order, followed by the audio payloads
        // in the same order.
        assertEquals("v1v2a1a2", new String(Files.readAllBytes(merged.toPath())));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(merged.getPath()));
        assertEquals(1, finished);

        // a folder without segments gives a message and no file
        File empty = tmp.newFolder("Empty");
        // This task has no finishTask override; only the toast and the missing output file are
        // checked.
        run(new MergeTask(activity, entries(empty)));
        assertEquals("Couldn't merge: Empty", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(tmp.getRoot(), "Empty.mp4").exists());
    }
}
