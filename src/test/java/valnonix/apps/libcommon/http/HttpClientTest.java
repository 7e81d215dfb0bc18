/*
 * Checks the HTTP client against a local server: request headers, redirects, ranges, gzip bodies,
 * asynchronous fetching and the redirect limit. The constructor gives each test instance its own
 * server, and tearDown stops it after the test. The server keeps the request headers of each path
 * for the asserts.
 */
package valnonix.apps.libcommon.http;

import static org.junit.Assert.assertEquals;

import android.webkit.CookieManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

import network.DefaultHttpClient;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    private final LocalHttpServer server;

    public HttpClientTest() throws IOException {
        server = new LocalHttpServer();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Reads until read returns zero or less, closes the stream, and decodes the bytes as UTF-8.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toString("UTF-8");
    }

    @Test
    public void fetchSendsHeadersFollowsRedirectAndUnwrapsGzip() throws Exception {
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
            out.write("hello video".getBytes());
        }
        // The redirect leads to a 206 reply whose gzip body the client must unwrap. Its content
        // type carries a charset, which getMimeType must strip.
        server.serve("/start", 302, "", "Location", "/final")
                .serve("/final", 206, gz.toByteArray(), "Content-Encoding", "gzip", "Content-Type", "text/plain; charset=utf-8");
        // A cookie set for the server's address must be sent on both requests.
        CookieManager.getInstance().setCookie(server.url("/"), "sid=abc");

        HttpClient client = new DefaultHttpClient();
        client.setRequest(new HttpRequest(server.url("/start"), "http://page.test/"));
        // Bounds 100 and 199 must become the header "bytes=100-199" on every request, the
        // redirected one included.
        client.rangeStart = 100;
        client.rangeEnd = 199;
        HttpResponse response = client.execute();

        assertEquals(206, response.getResponseCode());
        assertEquals("text/plain", response.getMimeType());
        assertEquals("hello video", read(response.getInputStream()));
        // Referer, Range and Cookie must survive the redirect, so each path's request carries all
        // three.
        for (String path : new String[]{"/start", "/final"}) {
            assertEquals("http://page.test/", server.requests.get(path).getFirst("Referer"));
            assertEquals("bytes=100-199", server.requests.get(path).getFirst("Range"));
            assertEquals("sid=abc", server.requests.get(path).getFirst("Cookie"));
        }
    }

    @Test
    public void asyncFetchOpenRangeAndStatus() throws Exception {
        server.serve("/missing", 404, "gone");
        HttpClient client = new HttpClient().setUrl(server.url("/missing"));
        // With only a start set, the range is open-ended: "bytes=5-".
        client.rangeStart = 5;
        HttpResponse response = client.executeAsync();
        // Blocks until the connection is made, so status and length can be read.
        response.waitForConnection();

        assertEquals(404, response.getResponseCode());
        // A 404 comes back as a response rather than an exception, and its length is the four
        // bytes of "gone".
        assertEquals(4, response.getContentLength());
        assertEquals("bytes=5-", server.requests.get("/missing").getFirst("Range"));
        // No page was given, so no Referer header is sent.
        assertEquals(null, server.requests.get("/missing").getFirst("Referer"));
    }

    @Test
    public void redirectsStopAfterFiveHops() throws Exception {
        // A chain of seven redirects, from r0 to r7.
        for (int i = 0; i < 7; i++) {
            server.serve("/r" + i, 301, "", "Location", server.url("/r" + (i + 1)));
        }
        HttpResponse response = new HttpClient().setUrl(server.url("/r0")).execute();

        // After five hops (r0 to r5) the client stops and returns r5's 301, whose Location still
        // points at r6.
        assertEquals(301, response.getResponseCode());
        assertEquals(server.url("/r6"), response.connection.getHeaderField("Location"));
    }
}
