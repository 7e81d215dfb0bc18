package app.download;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import app.download.model.RequestEntry;
import db.dao.DaoRegistry;
import settings.AppPreferences;
import valnonix.apps.libcommon.http.HttpRequest;

/**
 * The download tests' shared steps: a 127.0.0.1 file server, the network state and waiting.
 */
public final class DownloadTestKit {

    /**
     * Serves byte bodies; answers a Range request with 206 (up to rangedLeft times), and can pace the
     * body so that a download stays running for a while.
     */
    public static class FileServer implements Closeable {
        public final HttpServer server;
        /**
         * Every Range header received, in arrival order, including those answered with 200;
         * handler threads add to it concurrently.
         */
        public final List<String> ranges = Collections.synchronizedList(new ArrayList<>());
        /**
         * When above zero, the handler flushes and sleeps this many milliseconds after each
         * 1024-byte block of the body.
         */
        public volatile int pauseEveryKb = 0;
        /** How many Range requests still get 206; later ones get the whole body with 200. */
        public volatile int rangedLeft = Integer.MAX_VALUE;

        public FileServer() throws IOException {
            // Port 0 lets the system choose a free port, which url reads back; a backlog of 0
            // leaves the queue length to the system default.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            // parts are fetched in parallel
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }

        public FileServer serve(String path, byte[] body) {
            server.createContext(path, exchange -> {
                // Only the first Range header is read; a request without one gets the whole body
                // with 200.
                String range = exchange.getRequestHeaders().getFirst("Range");
                long from = 0;
                long to = body.length - 1;
                if (range != null) {
                    ranges.add(range);
                }
                // The short-circuit means only requests with a Range header decrement the counter;
                // with rangedLeft 1 the first such request gets 206 and drops it to 0, so all
                // later ones take the 200 branch.
                if (range != null && rangedLeft-- > 0) {
                    // Drops the six characters of bytes= and splits on the dash with limit -1 so
                    // an open range keeps its empty end: bytes=0- gives 0 and "" and runs to the
                    // last byte, while bytes=3000-3999 gives 3000 to 3999, clipped to the body.
                    String[] r = range.substring(6).split("-", -1);
                    from = Long.parseLong(r[0]);
                    if (!r[1].isEmpty()) {
                        to = Math.min(to, Long.parseLong(r[1]));
                    }
                    exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
                    // The declared length is the range size, exactly 1000 bytes for 3000-3999.
                    exchange.sendResponseHeaders(206, to - from + 1);
                } else {
                    exchange.sendResponseHeaders(200, body.length);
                }
                try (OutputStream out = exchange.getResponseBody()) {
                    // Writes from from to to in 1024-byte blocks; for the whole 10,000-byte body
                    // that is nine full blocks and a last one of 784 bytes starting at 9216.
                    for (long i = from; i <= to; i += 1024) {
                        out.write(body, (int) i, (int) Math.min(1024, to - i + 1));
                        if (pauseEveryKb > 0) {
                            out.flush();
                            Thread.sleep(pauseEveryKb);
                        }
                    }
                } catch (InterruptedException | IOException e) {
                    // the client went away
                }
            });
            return this;
        }

        public FileServer serveText(String path, int status, String body) {
            server.createContext(path, exchange -> {
                byte[] bytes = body.getBytes();
                // HttpServer takes -1 as no body and 0 as a chunked body of unknown length, so an
                // empty text is sent with -1.
                exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            });
            return this;
        }

        public String url(String path) {
            // Builds the URL from the port the system assigned when the server was bound.
            return "http://127.0.0.1:" + server.getAddress().getPort() + path;
        }

        @Override
        public void close() {
            // Stops immediately, without waiting for open exchanges to finish.
            server.stop(0);
        }
    }

    /**
     * Deterministic bytes: i * 31 alone repeats every 256 bytes, and adding i / 251 shifts later
     * blocks, so byte 256 is 1 rather than 0 and data misplaced by a multiple of 256 still
     * differs.
     */
    public static byte[] data(int size) {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) (i * 31 + i / 251);
        }
        return data;
    }

    /** Wi-Fi (and so any connection) up or down, and the download interface setting. */
    public static void network(boolean wifi, boolean mobile, String downloadInterface) {
        // Every call sets both connection types, each marked available and connected according to
        // its argument, so one call describes the whole network.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, wifi));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                mobile ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, mobile));
        // commit writes the preference synchronously, so a download started right afterwards reads
        // the new interface setting.
        AppPreferences.prefs.edit().putString("downloadInterface", downloadInterface).commit();
    }

    /** Runs the main looper, its clock moving with the real one, until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // A 15-second deadline on the wall clock, after which the wait fails with an
        // AssertionError.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Advances the looper's clock by 20 ms and runs what falls due, then sleeps 20 ms of
            // real time so background threads move on in step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Runs whatever is still queued once the condition holds.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static long newDownload(File file, String url) {
        // Stores the absolute path and a request built with a fixed local page URL as its second
        // argument; the id is read from the entry after insert.
        RequestEntry entry = new RequestEntry(file.getAbsolutePath(), new HttpRequest(url, "http://127.0.0.1/page", ""));
        DaoRegistry.getDownloadDao().insert(entry);
        return entry.id;
    }

    public static RequestEntry entry(long id) {
        // Reads the row afresh, so callers see whatever a task has saved since.
        return DaoRegistry.getDownloadDao().get(id);
    }

    private DownloadTestKit() {
    }
}
