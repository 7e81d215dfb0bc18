/*
 * Runs StreamDownloadTask against playlists and manifests served by the shared local file server
 * and checks the segment files, the rewritten local playlist and the stored entry. setUp serves
 * two segment bodies of 3000 and 2000 bytes; each test adds its own playlist or manifest text. The
 * run helper creates a directory named after the playlist in the temporary folder, stores a
 * download pointing at it, performs the task synchronously and reads the row back. The tests cover
 * an HLS media playlist, a master and two broken playlists, and a DASH manifest with one video and
 * one audio track.
 */
package app.download;

import static app.download.DownloadTestKit.entry;
import static app.download.DownloadTestKit.network;
import static app.download.DownloadTestKit.newDownload;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.download.model.RequestEntry;
import db.dao.DaoRegistry;
import db.dao.DataTestSupport;
import download.SegmentFiles;

@RunWith(RobolectricTestRunner.class)
public class StreamDownloadTaskTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    public DownloadTestKit.FileServer server;

    @Before
    public void setUp() throws Exception {
        DataTestSupport.reset();
        network(true, false, "ONLY_WIFI");
        server = new DownloadTestKit.FileServer()
                .serve("/s0.ts", DownloadTestKit.data(3000))
                .serve("/s1.ts", DownloadTestKit.data(2000));
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Stream downloads write into a directory, so the entry's path is the directory itself,
     * created before the row is inserted.
     */
    private RequestEntry run(String name, String path) throws Exception {
        File dir = new File(tmp.getRoot(), name);
        dir.mkdirs();
        long id = newDownload(dir, server.url(path));
        new StreamDownloadTask(id, entry(id).request, dir.getPath()).performDownload();
        return entry(id);
    }

    @Test
    public void hlsPlaylistDownloadsIntoItsSegments() throws Exception {
        server.serveText("/v.m3u8", 200, "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:4\n"
                + "#EXTINF:4.0,\ns0.ts\n#EXTINF:2.5,\ns1.ts\n#EXT-X-ENDLIST\n");
        // Each EXTINF duration in seconds appears in the segment file name multiplied by
        // 1,000,000: 4.0 becomes 4000000 and 2.5 becomes 2500000.
        RequestEntry done = run("v.m3u8", "/v.m3u8");

        assertEquals(2, done.status);
        assertEquals(1000000, done.auxProgress);
        File dir = new File(tmp.getRoot(), "v.m3u8");
        File first = new File(dir, "video_segments/video_seg_0_dur_4000000.ts");
        // Segments keep playlist order: s0.ts, the 3000-byte body, is saved as segment 0.
        assertArrayEquals(DownloadTestKit.data(3000), Files.readAllBytes(first.toPath()));
        assertTrue(new File(dir, "video_segments/video_seg_1_dur_2500000.ts").isFile());
        String playlist = new String(Files.readAllBytes(new File(dir, SegmentFiles.M3U8_PLAYLIST_NAME).toPath()));
        // The local playlist points at the saved segment files and writes durations with three
        // decimals, so 2.5 appears as 2.500.
        assertTrue(playlist, playlist.contains("#EXTINF:2.500,\nvideo_segments/video_seg_1_dur_2500000.ts\n"));
        assertTrue(SegmentFiles.isSegmentedMediaDir(dir.getPath()));
    }

    @Test
    public void wrongPlaylistsAndMissingSegmentsFail() throws Exception {
        // A master playlist lists variant streams instead of segments; this must fail with status
        // 4 and subStatus 2007 rather than pick a variant.
        server.serveText("/master.m3u8", 200, "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1280000,RESOLUTION=640x360\nlow.m3u8\n");
        RequestEntry master = run("master.m3u8", "/master.m3u8");
        assertEquals(4, master.status);
        assertEquals(2007, master.subStatus);

        server.serveText("/lost.m3u8", 200, "#EXTM3U\n#EXT-X-TARGETDURATION:4\n#EXTINF:4.0,\nnone.ts\n#EXT-X-ENDLIST\n");
        // The playlist's only segment answers 404.
        server.serveText("/none.ts", 404, "");
        assertEquals(2002, run("lost.m3u8", "/lost.m3u8").subStatus);
        // No context matches /gone.m3u8, so the server answers 404 and the result is the same
        // subStatus 2002 as for a missing segment.
        assertEquals(2002, run("gone.m3u8", "/gone.m3u8").subStatus);
    }

    @Test
    public void dashManifestDownloadsTheBestTracks() throws Exception {
        server.serve("/v_init.mp4", DownloadTestKit.data(100)).serve("/v_1.m4s", DownloadTestKit.data(200))
                .serve("/v_2.m4s", DownloadTestKit.data(200)).serve("/a_init.mp4", DownloadTestKit.data(50))
                .serve("/a_1.m4s", DownloadTestKit.data(60)).serve("/a_2.m4s", DownloadTestKit.data(60));
        server.serveText("/m.mpd", 200, "<?xml version=\"1.0\"?>\n"
                + "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\" mediaPresentationDuration=\"PT4S\""
                + " minBufferTime=\"PT1.5S\" profiles=\"urn:mpeg:dash:profile:isoff-live:2011\"><Period>"
                + "<AdaptationSet mimeType=\"video/mp4\" contentType=\"video\">"
                + "<Representation id=\"v\" bandwidth=\"500000\" codecs=\"avc1.4d401f\" width=\"640\" height=\"360\">"
                + "<SegmentTemplate initialization=\"v_init.mp4\" media=\"v_$Number$.m4s\" startNumber=\"1\" duration=\"2\" timescale=\"1\"/>"
                + "</Representation></AdaptationSet>"
                + "<AdaptationSet mimeType=\"audio/mp4\" contentType=\"audio\">"
                + "<Representation id=\"a\" bandwidth=\"64000\" codecs=\"mp4a.40.2\" audioSamplingRate=\"44100\">"
                + "<SegmentTemplate initialization=\"a_init.mp4\" media=\"a_$Number$.m4s\" startNumber=\"1\" duration=\"2\" timescale=\"1\"/>"
                + "</Representation></AdaptationSet></Period></MPD>");
        // Each track has two-second segments over a four-second presentation, so two media
        // segments plus one initialization segment per track.
        RequestEntry done = run("m.mpd", "/m.mpd");

        assertEquals(2, done.status);
        File dir = new File(tmp.getRoot(), "m.mpd");
        // Three files per track: the init file and segments 1 and 2 from the $Number$ template
        // starting at 1.
        assertEquals(3, SegmentFiles.getVideoSegmentDir(dir.getPath()).list().length);
        assertEquals(3, SegmentFiles.getAudioSegmentDir(dir.getPath()).list().length);
        assertTrue(SegmentFiles.hasMpdPlaylist(dir.getPath()));
        // the local manifest keeps the given buffer time
        String mpd = new String(Files.readAllBytes(new File(dir, SegmentFiles.MPD_PLAYLIST_NAME).toPath()), StandardCharsets.UTF_8);
        assertTrue(mpd, mpd.contains("minBufferTime=\"PT1.5S\""));
        // One stored manifest entry per track, video and audio.
        assertEquals(2, DaoRegistry.getDownloadManifestDao().getPlaylistIds(done.id).size());
    }
}
