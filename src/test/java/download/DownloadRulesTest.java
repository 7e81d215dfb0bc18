/*
 * Robolectric tests of download helpers. Error codes map to string resources, and code 2004's text
 * depends on the network state set through DownloadTestKit.network. File names and extensions come
 * from URLs. Segment files of a segmented download are named, parsed back and loaded in index
 * order. Expected texts are read from resources through s, so they follow the app's strings.
 */
package download;

import static app.download.DownloadTestKit.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import media.MediaInfo;
import valnonix.apps.vd.R;

@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String s(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    @Test
    public void eachCodeHasItsText() {
        // Each known code maps to its own resource, and 1003 gives the generic unknown message.
        assertEquals(s(R.string.downloadUnhandledHttpCodeErrorMsg), DownloadErrorMessages.getErrorMessage(1002));
        assertEquals(s(R.string.downloadTimeoutErrorMsg), DownloadErrorMessages.getErrorMessage(2000));
        assertEquals(s(R.string.downloadMalformedM3U8ErrorMsg), DownloadErrorMessages.getErrorMessage(2007));
        assertEquals(s(R.string.downloadUnknownErrorMsg), DownloadErrorMessages.getErrorMessage(1003));
        // a lost connection names what is missing now
        network(true, false, "ONLY_WIFI");
        // For 2004 the arguments to network pick the text: (true, false, ONLY_WIFI) and (false,
        // true, ANY) give connection lost, (false, true, ONLY_WIFI) gives Wi-Fi down, and (false,
        // false, ANY) gives interface down.
        assertEquals(s(R.string.downloadConnectionLostErrorMsg), DownloadErrorMessages.getErrorMessage(2004));
        network(false, true, "ONLY_WIFI");
        assertEquals(s(R.string.downloadErrorWifiDownErrorMsg), DownloadErrorMessages.getErrorMessage(2004));
        network(false, true, "ANY");
        assertEquals(s(R.string.downloadConnectionLostErrorMsg), DownloadErrorMessages.getErrorMessage(2004));
        network(false, false, "ANY");
        assertEquals(s(R.string.downloadNetworkInterfaceDownErrorMsg), DownloadErrorMessages.getErrorMessage(2004));
        assertEquals(s(R.string.downloadSubStatusRunningMergingFiles), DownloadStatusMessages.mergingFilesStatus);
    }

    @Test
    public void fileNamesComeFromTheAddress() {
        // The name is taken from the last path part: the query is dropped and %20 is decoded,
        // giving "clip one.mp4".
        assertEquals("clip one.mp4", FileNameUtils.resolveFileName("https://h.org/a/clip%20one.mp4?x=1"));
        assertEquals("site_org", FileNameUtils.resolveFileName("https://www.site.org/"));
        // Leading dots are stripped, so "..v.mp4" does not become a hidden file name.
        assertEquals("v.mp4", FileNameUtils.resolveFileName("https://h.org/a/..v.mp4"));
        assertEquals("mp4", FileNameUtils.getUrlExtension("https://h.org/a/v.mp4"));
        assertTrue(FileNameUtils.isHlsPlaylistUrl("https://h.org/live/index.m3u8"));
        assertTrue(FileNameUtils.isDashManifestUrl("https://h.org/dash/manifest.mpd"));
        // A data URL has no path, and its name starts with the MIME type's main type.
        assertTrue(FileNameUtils.resolveFileName("data:image/png;base64,AAAA").startsWith("image"));
    }

    @Test
    public void segmentsAreNamedAndReadBack() throws Exception {
        // A non-init segment is named prefix, index, then "_dur_" and the duration. An init
        // segment is named with "_init" and "_poff_" plus the offset, and no duration. Example:
        // index 0, offset 100 gives "audio_seg_0_init_poff_100.m4a".
        assertEquals("video_seg_4_dur_2000.mp4", SegmentFiles.buildSegmentName("video_seg_", false, 0, 2000, 4, "mp4"));
        assertEquals("audio_seg_0_init_poff_100.m4a", SegmentFiles.buildSegmentName("audio_seg_", true, 100, 5, 0, "m4a"));
        assertEquals(new File("video_segments", "video_seg_1_dur_7.ts").getPath(),
                SegmentFiles.videoSegmentPath(false, 0, 7, 1, "ts"));
        MediaInfo info = SegmentFiles.parseSegmentMediaInfo("/d/audio_seg_0_init_poff_100.m4a");
        assertTrue(info.isInit);
        assertEquals(100, info.offset);
        // Parsing reverses the name: init and offset 100 come back, and a name with no duration
        // part yields -1.
        assertEquals(-1, info.durationUs);

        File dir = tmp.newFolder("v.m3u8");
        File segments = SegmentFiles.getVideoSegmentDir(dir.getPath());
        segments.mkdirs();
        for (String name : new String[]{"video_seg_10_dur_5.ts", "video_seg_2_dur_5.ts"}) {
            new File(segments, name).createNewFile();
        }
        // The files are ordered by numeric index, so 2 comes before 10 even though "10" sorts
        // first as text.
        List<MediaInfo> loaded = SegmentFiles.loadSegments(segments.listFiles(), "video_seg_");
        assertEquals("video_seg_2_dur_5.ts", new File(loaded.get(0).path).getName());
        // A folder counts as segmented media only once the playlist file is in it.
        assertFalse(SegmentFiles.isSegmentedMediaDir(dir.getPath()));
        new File(dir, SegmentFiles.M3U8_PLAYLIST_NAME).createNewFile();
        assertTrue(SegmentFiles.isSegmentedMediaDir(dir.getPath()));

        new File(segments, "video_seg_x.ts").createNewFile();
        // A segment name whose index is not a number makes loadSegments throw rather than be
        // skipped.
        assertThrows(RuntimeException.class, () -> SegmentFiles.loadSegments(segments.listFiles(), "video_seg_"));
    }
}
