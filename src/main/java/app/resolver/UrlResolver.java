/*
 * Loads a batch of HLS playlist URLs in parallel and reports each media playlist to a listener,
 * while a CountDownLatch lets a caller wait until every load has answered. resolveAll creates the
 * batch latch and starts one load task per URL. Each callback counts that latch down once, and
 * awaitResolve waits on it and then clears it. awaitResolve must follow every resolveAll before
 * the next one, or ensureIdle throws. When a checker is set and becomes inactive, waiting ends
 * early and listener calls and error logs stop.
 */
package app.resolver;

import adblock.Priority;
import concurrent.AppExecutors;
import hls.LoadLogger;
import hls.Track;
import hls.PlaylistLoader;
import com.iheartradio.m3u8.data.MasterPlaylist;
import com.iheartradio.m3u8.data.MediaPlaylist;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import valnonix.apps.libcommon.http.HttpRequest;

public class UrlResolver
{
    public static final int DEFAULT_FLAGS = 0;

    /**
     * Latch of the running batch, or null when idle. It is volatile so awaitResolve sees a latch
     * set on another thread.
     */
    public volatile CountDownLatch latch;
    /**
     * Optional; null counts as always active.
     */
    public ResolveChecker checker;


    public UrlResolver(ResolveChecker checker) {
        this.checker = checker;
    }


    public interface ResolveListener {
        void onResolved(HttpRequest request, MediaPlaylist mediaPlaylist);
    }


    public interface ResolveChecker {
        boolean isActive();
    }


    // Distinct playlist URLs of the given items.
    public final List<String> collectUrls(List<Track> items) {
        // The order of the result follows HashSet iteration, not the input order.
        HashSet<String> urls = new HashSet<>();
        for (Track item : items) {
            urls.add(item.format.url);
        }
        return new ArrayList<>(urls);
    }


    public final void resolveAll(
            final HttpRequest originalRequest,
            final List<String> urls,
            final ResolveListener listener) {
        final int urlCount;
        final UrlResolver resolver = this;
        final CountDownLatch batch;

        urlCount = urls.size();
        // The idle check and the latch replacement share the lock that releaseLatch takes, so a
        // callback cannot count down between them.
        synchronized (resolver) {
            ensureIdle();

            // The count equals the URL count. With an empty list it starts at zero, and
            // awaitResolve returns at once.
            resolver.latch = new CountDownLatch(urlCount);
            // Each task captures this batch's latch so releaseLatch can tell its callbacks from
            // those of a newer batch.
            batch = resolver.latch;
        }
        for (String url : urls) {
            final HttpRequest request = new HttpRequest(url, originalRequest);
            final Priority priority = new Priority(1);

            new PlaylistLoader.LoadTask(
                    priority,
                    request,
                    new PlaylistLoader.LoadCallback() {
                        @Override
                        public void onMasterPlaylist(HttpRequest request, MasterPlaylist playlist, Object extra) {
                            // A master playlist is not passed to the listener; it only counts as
                            // one answered URL.
                            releaseLatch(resolver, batch);
                        }

                        @Override
                        public void onMediaPlaylist(HttpRequest request, MediaPlaylist mediaPlaylist, Object extra) {
                            // Results that arrive after the checker turns inactive are dropped,
                            // but the latch is still counted down so the count stays correct.
                            if (shouldContinue(resolver)) {
                                listener.onResolved(request, mediaPlaylist);
                            }
                            releaseLatch(resolver, batch);
                        }

                        @Override
                        public void onError(HttpRequest request, PlaylistLoader.LoadError error, Object extra) {
                            if (shouldContinue(resolver)) {
                                LoadLogger.logError("a", request, error);
                            }
                            releaseLatch(resolver, batch);
                        }
                    },
                    null)
                    .executeOnExecutor(AppExecutors.PLAYLIST_EXECUTOR);
        }
    }


    /**
     * True when no checker is set or the checker reports active.
     */
    public static boolean shouldContinue(UrlResolver r) {
        return (r.checker == null || r.checker.isActive());
    }

    /**
     * Locks the resolver so the count-down cannot interleave with resolveAll replacing the latch.
     * Only the callback's own batch counts down: once awaitResolve has cleared that latch, late
     * callbacks do nothing, even while a newer batch runs.
     */
    public static void releaseLatch(UrlResolver r, CountDownLatch batch) {
        synchronized (r) {
            if (r.latch == batch) {
                batch.countDown();
            }
        }
    }


    public final synchronized void ensureIdle() {
        if (latch != null) {
            throw new RuntimeException("Starting new resolve without finishing the old one");
        }
    }


    // A negative timeout waits without limit, zero does not wait.
    public void awaitResolve(long timeout) {
        try {
            while (timeout != 0) {
                // The state is checked before each wait, so a finished batch or an inactive
                // checker exits without sleeping.
                if ((checker != null && !checker.isActive()) || latch.getCount() <= 0) {
                    break;
                }
                // Waiting in 100 ms slices means a checker that turns inactive is noticed within
                // about that time.
                latch.await(100, TimeUnit.MILLISECONDS);
                if (timeout > 0) {
                    // Example: a timeout of 250 goes 150, then 50, then 0, so there are three
                    // waits of up to 100 ms and the limit is rounded up to 300 ms.
                    timeout = Math.max(timeout - 100, 0);
                }
            }
            // Clearing the latch after any exit lets the next resolveAll pass ensureIdle.
            latch = null;
        }
        catch (InterruptedException e) {
            // The interrupt is kept for the caller; the batch is given up as on a timeout.
            latch = null;
            Thread.currentThread().interrupt();
        }
    }
}
