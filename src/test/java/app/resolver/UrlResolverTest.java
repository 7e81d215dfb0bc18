/*
 * Exercises a resolver that loads a batch of media playlist URLs on a background pool and reports
 * each parsed playlist to a listener on the main thread, while a caller waits on the resolver's
 * latch. Playlists come from a local HTTP server. The tests wait on a worker thread and idle the
 * main looper meanwhile, so results can be delivered during the wait. They check which loads
 * report and that the page referer is sent. They also check that only one batch runs at a time,
 * that an inactive checker, a zero timeout or an interrupt ends the wait, and that repeated track
 * URLs are collected once.
 */
package app.resolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import concurrent.AppExecutors;
import hls.Track;
import hls.TrackFormat;
import valnonix.apps.libcommon.http.HttpRequest;
import valnonix.apps.libcommon.http.LocalHttpServer;

@RunWith(RobolectricTestRunner.class)
public class UrlResolverTest {
    /**
     * JUnit builds a new test instance for each test method, so every test gets its own server,
     * which tearDown closes.
     */
    private final LocalHttpServer server;
    // url -> segment count, filled on the main thread by the load callbacks
    private final Map<String, Integer> resolved = new TreeMap<>();
    /**
     * Records results as they arrive; it runs on the main thread, so it only fires while the
     * looper is idled.
     */
    private final UrlResolver.ResolveListener listener = (request, playlist) ->
            resolved.put(request.getUrl(), playlist.getTracks().size());

    public UrlResolverTest() throws IOException {
        server = new LocalHttpServer();
    }

    @After
    public void tearDown() {
        server.close();
    }

    // As in a download task: the wait runs on a worker while the main thread delivers results.
    private static void awaitOnWorker(UrlResolver resolver, long timeout) throws InterruptedException {
        // awaitResolve blocks, so it runs on a separate thread while this loop idles the main
        // looper every 10 ms until the waiter ends; without that, results posted to the main
        // thread would not be delivered during the wait.
        Thread waiter = new Thread(() -> resolver.awaitResolve(timeout));
        waiter.start();
        while (waiter.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            waiter.join(10);
        }
    }

    @Test
    public void resolvesAllMediaPlaylists() throws Exception {
        // Two segments in the audio playlist and three in the video copy, where a third entry is
        // inserted before the end tag, so the counts tell the two results apart; the 404 path
        // gives a load that fails.
        String media = "#EXTM3U\n#EXT-X-TARGETDURATION:5\n#EXTINF:4.0,\na.ts\n#EXTINF:4.0,\nb.ts\n#EXT-X-ENDLIST\n";
        server.serve("/audio.m3u8", 200, media).serve("/video.m3u8", 200, media.replace("#EXT-X-ENDLIST", "#EXTINF:1.0,\nc.ts\n#EXT-X-ENDLIST"))
                .serve("/gone.m3u8", 404, "");
        UrlResolver resolver = new UrlResolver(() -> true);
        resolver.resolveAll(new HttpRequest(server.url("/master.m3u8"), "http://page.test/"),
                Arrays.asList(server.url("/audio.m3u8"), server.url("/video.m3u8"), server.url("/gone.m3u8")), listener);
        awaitOnWorker(resolver, -1);

        // Only the two successful loads report and the 404 leaves no entry; the TreeMap's sorted
        // keys keep this string independent of the order in which loads finish.
        assertEquals("{" + server.url("/audio.m3u8") + "=2, " + server.url("/video.m3u8") + "=3}", resolved.toString());
        // Each load carries the original request's referer.
        assertEquals("http://page.test/", server.requests.get("/video.m3u8").getFirst("Referer"));
        // Once the wait ends the batch is closed and its latch field is cleared.
        assertNull(resolver.latch);
    }

    @Test
    public void oneBatchAtATimeAndInactiveCheckerStopsWaiting() throws Exception {
        server.serve("/one.m3u8", 200, "#EXTM3U\n#EXT-X-TARGETDURATION:5\n#EXTINF:4.0,\na.ts\n");
        // A one-element array lets the lambda read a value the test changes later.
        boolean[] active = {true};
        UrlResolver resolver = new UrlResolver(() -> active[0]);
        resolver.resolveAll(new HttpRequest(""), Arrays.asList(server.url("/one.m3u8")), listener);
        try {
            // Starting a second batch while the first is still open is refused with a runtime
            // exception.
            resolver.resolveAll(new HttpRequest(""), Arrays.asList(server.url("/one.m3u8")), listener);
            fail();
        } catch (RuntimeException expected) {
        }
        // With the checker reporting inactive, the wait ends without waiting for the load to
        // report.
        active[0] = false;
        awaitOnWorker(resolver, -1);
        // One more idle lets a result posted after the wait run, so the assertion below sees that
        // it was dropped.
        shadowOf(Looper.getMainLooper()).idle();
        // The late result is ignored, and the next batch may start.
        assertEquals(0, resolved.size());
        // Checks that the resolver counts as idle again once the abandoned batch has been given
        // up.
        resolver.ensureIdle();
    }

    @Test
    public void lateReportsOfAGivenUpBatchAndAnInterruptedWait() throws Exception {
        // A batch given up at once reports late, and that report doesn't count for the next batch.
        server.serve("/one.m3u8", 200, "#EXTM3U\n#EXT-X-TARGETDURATION:5\n#EXTINF:4.0,\na.ts\n");
        UrlResolver resolver = new UrlResolver(() -> true);
        CountDownLatch gate = new CountDownLatch(1);
        // The slow path holds its response on the gate for up to ten seconds, so the second batch
        // stays open for the rest of the test.
        server.server.createContext("/slow.m3u8", exchange -> {
            try {
                gate.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        // The cast exposes the completed-task count, snapshotted here to tell when the first load
        // has finished.
        ThreadPoolExecutor loads = (ThreadPoolExecutor) AppExecutors.PLAYLIST_EXECUTOR;
        long loaded = loads.getCompletedTaskCount();
        resolver.resolveAll(new HttpRequest(""), Arrays.asList(server.url("/one.m3u8")), listener);
        // A timeout of 0 gives the batch up at once, before its load completes.
        resolver.awaitResolve(0);
        // its report now waits on the main thread (a load handed to an idle worker isn't counted
        // as queued or running at first, so wait for it to complete)
        for (int i = 0; i < 500 && loads.getCompletedTaskCount() == loaded; i++) {
            // Polls up to 500 times at 20 ms, about ten seconds, until the completed count rises
            // past the snapshot.
            Thread.sleep(20);
        }
        // The new batch starts while the first batch's report is still queued on the main looper.
        resolver.resolveAll(new HttpRequest(""), Arrays.asList(server.url("/slow.m3u8")), listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, resolved.size());
        // The single recorded entry came from the earlier batch's late report, yet the slow
        // batch's latch still holds 1, so that report did not count toward it.
        assertEquals(1, resolver.latch.getCount());
        // An interrupted wait ends the batch and leaves the interrupt for the caller.
        Thread.currentThread().interrupt();
        // The interrupt flag is already set, so the wait returns without blocking on the gated
        // load.
        resolver.awaitResolve(-1);
        // Thread.interrupted() both checks and clears the flag, so the test thread does not stay
        // interrupted.
        assertTrue(Thread.interrupted());
        assertNull(resolver.latch);
        // Releases the held handler so the server thread can answer and finish.
        gate.countDown();
    }

    @Test
    public void collectUrlsDropsRepeatedPlaylists() {
        // Two tracks with different ids but the same playlist URL.
        Track a = new Track(new TrackFormat(1, "", "", "", "http://h/a.m3u8"), 2, false, "und", -1, -1, -1, "", "", "", "");
        Track b = new Track(new TrackFormat(2, "", "", "", "http://h/a.m3u8"), 1, false, "und", -1, -1, -1, "", "", "", "");
        // The repeated URL appears once in the collected list.
        assertEquals(Arrays.asList("http://h/a.m3u8"), new UrlResolver(null).collectUrls(Arrays.asList(a, b)));
    }
}
