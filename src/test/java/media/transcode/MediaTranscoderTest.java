/*
 * Exercises MediaTranscoder's remuxing: extracting audio into a container that fits its codec, and
 * merging video and audio segment files into one output. Test files hold one byte, and their
 * tracks and sample bytes are registered with Robolectric's MediaExtractor shadow, so output
 * contents can be checked as plain strings. A SinkSourcePair ties a progress callback to a
 * CancelToken. Tests check that failures and cancellation leave no output file. The toParts test
 * covers how segments are paired with the init segment that precedes them.
 */
package media.transcode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.media.MediaFormat;

import androidx.core.util.Pair;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.export.NoOpListener;
import common.CancelToken;
import lanridor.MediaFormatException;
import lanridor.MimeException;
import media.MediaInfo;

/** The remuxing rules under convert and merge; tracks are registered with Robolectric's extractor. */
@RunWith(RobolectricTestRunner.class)
public class MediaTranscoderTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes a one-byte file and registers one extractor track for each (mime, data) pair in the
     * arguments, with the data string's bytes as that track's sample.
     */
    public static File media(File file, String... mimesAndData) throws Exception {
        Files.write(file.toPath(), new byte[]{1});
        for (int i = 0; i < mimesAndData.length; i += 2) {
            MediaFormat format = new MediaFormat();
            format.setString(MediaFormat.KEY_MIME, mimesAndData[i]);
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getAbsolutePath()), format, mimesAndData[i + 1].getBytes());
        }
        return file;
    }

    /**
     * The callback appends each (x, y) pair it receives to ranges, so tests can inspect the
     * reported values in order.
     */
    public static MediaTranscoder transcoder(CancelToken token, List<int[]> ranges) {
        return new MediaTranscoder(new SinkSourcePair((x, y) -> ranges.add(new int[]{x, y}), token));
    }

    public static List<MediaInfo> infos(File... files) {
        List<MediaInfo> list = new ArrayList<>();
        for (File f : files) list.add(new MediaInfo(f.getAbsolutePath()));
        return list;
    }

    @Test
    public void audioGoesIntoTheContainerItsCodecNeeds() throws Exception {
        // An AVC+AAC MP4 gives clip.m4a beside it holding only the AAC sample bytes, and the first
        // report is {1, 1}.
        File mp4 = media(tmp.newFile("clip.mp4"), "video/avc", "VVVV", "audio/mp4a-latm", "AAC!");
        List<int[]> ranges = new ArrayList<>();
        String out = transcoder(new CancelToken(), ranges).extractAudio(mp4.getPath(), infos(mp4));
        assertEquals(new File(tmp.getRoot(), "clip.m4a").getAbsolutePath(), out);
        assertArrayEquals("AAC!".getBytes(), Files.readAllBytes(new File(out).toPath()));
        assertArrayEquals(new int[]{1, 1}, ranges.get(0));

        // VP9+Vorbis in WebM gives a .weba file.
        File webm = media(tmp.newFile("talk.webm"), "video/x-vnd.on2.vp9", "VP9.", "audio/vorbis", "OGG.");
        out = transcoder(new CancelToken(), ranges).extractAudio(webm.getPath(), infos(webm));
        assertEquals(new File(tmp.getRoot(), "talk.weba").getAbsolutePath(), out);

        // MPEG audio has no container here: extractAudio throws MimeException carrying
        // "audio/mpeg", and no .m4a is left behind.
        File mp3 = media(tmp.newFile("song.avi"), "audio/mpeg", "MP3.");
        try {
            transcoder(new CancelToken(), ranges).extractAudio(mp3.getPath(), infos(mp3));
            fail();
        } catch (MimeException e) {
            assertEquals("audio/mpeg", e.mime);
        }
        assertFalse(new File(tmp.getRoot(), "song.m4a").exists());
    }

    @Test
    public void mergeKeepsSegmentOrderAndMuxedAudio() throws Exception {
        File s1 = media(tmp.newFile("video_seg_1.ts"), "video/avc", "v1", "audio/mp4a-latm", "a1");
        File s2 = media(tmp.newFile("video_seg_2.ts"), "video/avc", "v2", "audio/mp4a-latm", "a2");
        File out = new File(tmp.getRoot(), "movie.mp4");
        List<int[]> ranges = new ArrayList<>();
        assertTrue(transcoder(new CancelToken(), ranges).merge(infos(s1, s2), Collections.emptyList(), out.getPath()));
        // Output holds every video sample in segment order and then every audio sample
        // ("v1v2a1a2"), not the segments interleaved.
        assertEquals("v1v2a1a2", new String(Files.readAllBytes(out.toPath())));
        // ranges was empty before this merge, so index 3 is its fourth report, {4, 4}, one for
        // each of the four samples written.
        assertArrayEquals(new int[]{4, 4}, ranges.get(3));

        // separate audio segments take the place of the muxed audio
        File a1 = media(tmp.newFile("audio_seg_1.ts"), "audio/mp4a-latm", "x1");
        // With a separate audio list, the segment's own muxed audio is left out ("v1x1").
        assertTrue(transcoder(new CancelToken(), ranges).merge(infos(s1), infos(a1), out.getPath()));
        assertEquals("v1x1", new String(Files.readAllBytes(out.toPath())));
    }

    @Test
    public void mismatchedContainersAndCancelLeaveNoFile() throws Exception {
        File vp9 = media(tmp.newFile("video_seg_1.webm"), "video/x-vnd.on2.vp9", "v1");
        File aac = media(tmp.newFile("audio_seg_1.m4s"), "audio/mp4a-latm", "a1");
        File out = new File(tmp.getRoot(), "mixed.webm");
        try {
            // VP9 video cannot share a container with AAC audio, so merge throws and no output
            // file is left behind.
            transcoder(new CancelToken(), new ArrayList<>()).merge(infos(vp9), infos(aac), out.getPath());
            fail();
        } catch (MediaFormatException expected) {
        }
        assertFalse(out.exists());
        // each source's tracks come from its own file
        SourceTracks sources = new SourceTracks(infos(aac), infos(vp9));
        assertEquals(1, sources.audioTracks.size());
        assertEquals(1, sources.videoTracks.size());

        CancelToken token = new CancelToken();
        token.cancel();
        // With the token already cancelled, extractAudio returns null and creates no .m4a.
        assertNull(new MediaTranscoder(new SinkSourcePair(new NoOpListener(), token)).extractAudio(aac.getPath(), infos(aac)));
        assertFalse(new File(tmp.getRoot(), "audio_seg_1.m4a").exists());
    }

    @Test
    public void segmentsPairWithTheInitSegmentBeforeThem() {
        // MediaInfo(true, ...) marks an init segment; the plain path constructor gives a media
        // segment.
        MediaInfo init0 = new MediaInfo(true, "i0", 0, -1), s1 = new MediaInfo("s1"), s2 = new MediaInfo("s2");
        MediaInfo init3 = new MediaInfo(true, "i3", 0, -1), s4 = new MediaInfo("s4");
        // Init segments become no parts of their own: five inputs give three parts, each pairing a
        // segment with the latest init before it.
        List<Pair<MediaInfo, MediaInfo>> parts = MediaTranscoder.toParts(Arrays.asList(init0, s1, s2, init3, s4));
        assertEquals(3, parts.size());
        assertTrue(parts.get(0).first == init0 && parts.get(0).second == s1);
        assertTrue(parts.get(1).first == init0 && parts.get(1).second == s2);
        assertTrue(parts.get(2).first == init3 && parts.get(2).second == s4);
        // A segment with no init before it is paired with null.
        assertNull(MediaTranscoder.toParts(Collections.singletonList(s1)).get(0).first);
    }
}
