/*
 * Checks DASH manifest handling end to end. MediaLoader.LoadTask fetches a manifest from a
 * LocalHttpServer and reports either a LoadResult or a LoadError through a callback.
 * TrackExtractor turns the parsed manifest into track formats and per-track segment lists.
 * MpdWriter writes a manifest for segment files already on disk, which is read back with
 * ExoPlayer's DashManifestParser. Results are collected in a shared list, and load returns its
 * last entry.
 */
package app.media.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.source.dash.manifest.Representation;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adblock.Priority;
import media.MediaInfo;
import valnonix.apps.libcommon.http.HttpRequest;
import valnonix.apps.libcommon.http.LocalHttpServer;

@RunWith(RobolectricTestRunner.class)
public class MediaLoaderTest {
    /**
     * The %s placeholder takes the presentation type, so one text serves as both a static and a
     * live manifest. Video uses a SegmentTemplate of 4000 at timescale 1000, so the 8 s period
     * splits into an init file plus two 4 s segments. Audio is a single file named by BaseURL.
     */
    static final String MPD = "<?xml version=\"1.0\"?>\n"
            + "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"%s\" mediaPresentationDuration=\"PT8S\" minBufferTime=\"PT2S\" profiles=\"urn:mpeg:dash:profile:isoff-live:2011\">\n"
            + "<Period start=\"PT0S\" duration=\"PT8S\">\n"
            + "<AdaptationSet mimeType=\"video/mp4\" contentType=\"video\">\n"
            + "<SegmentTemplate timescale=\"1000\" duration=\"4000\" startNumber=\"1\" initialization=\"v_init.mp4\" media=\"v_$Number$.m4s\"/>\n"
            + "<Representation id=\"v1\" codecs=\"avc1.4d401f\" bandwidth=\"800000\" width=\"640\" height=\"360\" frameRate=\"30000/1001\"/>\n"
            + "</AdaptationSet>\n"
            + "<AdaptationSet mimeType=\"audio/mp4\" lang=\"EN\">\n"
            + "<Representation id=\"a1\" codecs=\"mp4a.40.2\" bandwidth=\"64000\"><BaseURL>audio.mp4</BaseURL></Representation>\n"
            + "</AdaptationSet>\n"
            + "</Period>\n</MPD>\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final LocalHttpServer server;
    private final List<Object> results = new ArrayList<>();

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own server,
     * which tearDown closes.
     */
    public MediaLoaderTest() throws IOException {
        server = new LocalHttpServer();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Both outcomes are appended to results in arrival order, so load can return the last entry
     * whichever kind it is.
     */
    private final MediaLoader.LoadCallback callback = new MediaLoader.LoadCallback() {
        @Override
        public void onSuccess(HttpRequest request, MediaLoader.LoadResult result, Object userData) {
            results.add(result);
        }

        @Override
        public void onError(HttpRequest request, MediaLoader.LoadError error, Object userData) {
            results.add(error);
        }
    };

    /**
     * execute starts the task, get blocks until its background work finishes, and idling the main
     * looper runs what the task posted there before the newest result is read.
     */
    private Object load(String path) throws Exception {
        MediaLoader.LoadTask task = new MediaLoader.LoadTask(new Priority(1), new HttpRequest(server.url(path)), callback, null);
        task.execute();
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
        return results.get(results.size() - 1);
    }

    @Test
    public void loadsManifestAndListsTrackGroupsAndSegments() throws Exception {
        server.serve("/dash/stream.mpd", 200, String.format(MPD, "static"));
        MediaLoader.LoadResult result = (MediaLoader.LoadResult) load("/dash/stream.mpd");
        // The profiles attribute of the MPD root ends up in info.text.
        assertEquals("urn:mpeg:dash:profile:isoff-live:2011", result.info.text);

        TrackExtractor extractor = new TrackExtractor();
        List<TrackFormat> formats = extractor.getFormats(result.parsed, null);
        // The audio language "EN" comes out lower-cased as "en", and audio gets -1 for width and
        // height.
        assertEquals("[{ 2, null, video/avc, null, 0, 640, 360, 800000 }, { 1, null, audio/mp4a-latm, en, 0, -1, -1, 64000 }]", formats.toString());
        assertEquals(formats.get(0), RepresentationFinder.findVideoFormat(formats));

        List<TrackGroup> groups = extractor.buildTrackGroups(result.parsed, null);
        // Relative names in the template and the BaseURL resolve against the manifest's directory
        // on the server.
        String base = server.url("/dash/");
        // The init entry comes first, flagged true with -1 as its last value. Then there is one
        // entry per 4 s segment, whose 4000000 is 4000 ms at timescale 1000 scaled to
        // microseconds; the audio file's 8000000 covers the whole 8 s.
        assertEquals(Arrays.asList(new SegmentInfo(true, base + "v_init.mp4", 0, -1),
                new SegmentInfo(false, base + "v_1.m4s", 0, 4000000),
                new SegmentInfo(false, base + "v_2.m4s", 0, 4000000)), groups.get(0).samples);
        assertEquals(Arrays.asList(new SegmentInfo(false, base + "audio.mp4", 0, 8000000)), groups.get(1).samples);
        assertEquals("AVC", groups.get(0).getDisplayName());
    }

    @Test
    public void loadErrorsAndLiveManifests() throws Exception {
        server.serve("/missing.mpd", 404, "").serve("/broken.mpd", 503, "").serve("/bad.mpd", 200, "not xml")
                .serve("/live.mpd", 200, String.format(MPD, "dynamic"));
        // A 404 maps to FILE_NOT_FOUND, a 503 to CANT_CONNECT, and a 200 whose body is not XML to
        // BAD_FORMAT.
        assertEquals(MediaLoader.LoadError.FILE_NOT_FOUND, load("/missing.mpd"));
        assertEquals(MediaLoader.LoadError.CANT_CONNECT, load("/broken.mpd"));
        assertEquals(MediaLoader.LoadError.BAD_FORMAT, load("/bad.mpd"));

        // The dynamic manifest loads and parses without error; only building its track groups
        // fails.
        DashManifest live = ((MediaLoader.LoadResult) load("/live.mpd")).parsed;
        try {
            new TrackExtractor().buildTrackGroups(live, null);
            // AssertionError is not a ParserException, so it escapes the catch and fails the test
            // if buildTrackGroups returns normally.
            throw new AssertionError();
        } catch (TrackExtractor.ParserException e) {
            assertEquals(1, e.errorCode);
        }
    }

    @Test
    public void writesLocalManifestForDownloadedSegments() throws Exception {
        String dir = tmp.getRoot().getPath();
        MpdWriter writer = new MpdWriter();
        writer.videoAdaptations = Arrays.asList(new MediaInfo(true, dir + "/v/init.mp4", 0, -1),
                new MediaInfo(true, dir + "/v/1.m4s", 0, 4000000), new MediaInfo(false, dir + "/v/2.m4s", 0, 4000000));
        // This entry was built with true; switching it to false leaves only the first video entry
        // marked as the init file.
        writer.videoAdaptations.get(1).isInit = false;
        writer.audioAdaptations = Arrays.asList(new MediaInfo(false, dir + "/audio.mp4", 0, 8000000));
        writer.videoCodecs = "avc1.4d401f";
        writer.videoMimeType = "video/mp4";
        writer.videoBandwidth = 800000;
        writer.videoWidth = 640;
        writer.audioCodecs = "mp4a.40.2";
        writer.audioMimeType = "audio/mp4";
        writer.audioBandwidth = 64000;
        String out = dir + "/stream.mpd";
        writer.writeManifest(out);

        DashManifest manifest;
        try (FileInputStream in = new FileInputStream(out)) {
            manifest = new DashManifestParser().parse(Uri.fromFile(new File(out)), in);
        }
        // Reading the file back gives 8000 ms, which matches both the audio's 8000000 and the two
        // video segments of 4000000 each.
        assertEquals(8000, manifest.durationMs);
        List<AdaptationSet> sets = manifest.getPeriod(0).adaptationSets;
        Representation.MultiSegmentRepresentation video = (Representation.MultiSegmentRepresentation) sets.get(0).representations.get(0);
        assertEquals(640, video.format.width);
        // getSegmentCount takes the period length in microseconds; the init file is not counted,
        // which leaves the two media segments.
        assertEquals(2, video.getSegmentCount(8000000));
        // URIs are written relative to the manifest's folder, so resolving them against an empty
        // base yields the relative path itself.
        assertEquals("v/init.mp4", video.getInitializationUri().resolveUriString(""));
        // Segment numbers start at 1 here, so number 2 is the second media file.
        assertEquals("v/2.m4s", video.getSegmentUrl(2).resolveUriString(""));
        assertEquals("mp4a.40.2", sets.get(1).representations.get(0).format.codecs);

        // With the audio codec missing, the writer throws and leaves no file at the new path.
        writer.audioCodecs = null;
        try {
            writer.writeManifest(dir + "/other.mpd");
            throw new AssertionError();
        } catch (RuntimeException e) {
            assertEquals("Missing audio codec", e.getMessage());
            assertEquals(false, new File(dir, "other.mpd").exists());
        }
    }
}
