/*
 * Opens HTTP connections from settings held in public fields or copied in by setRequest and
 * setUrl. execute opens the connection on the calling thread. executeAsync submits a BodyReadTask
 * to a shared cached thread pool and returns a response wrapping the Future. openConnection
 * applies method, caching, timeouts and headers, adds the WebView cookies for the URL, and
 * connects. It then follows redirects itself by recursing with a hop counter.
 */
package valnonix.apps.libcommon.http;

import android.webkit.CookieManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import web.urlutil.UrlUtils;

import netio.BodyReadTask;

public class HttpClient {
    private static final int ZERO_INT = 0;

    //region Fields

    public static ExecutorService executor = Executors.newCachedThreadPool();
    public URL url;
    public String method = "GET";
    public String acceptEncoding = "gzip;q=1.0, identity;q=0.5";
    public String userAgent = "";
    public String referer = "";
    public String origin = "";
    public boolean useCaches = true;
    /**
     * -1 means unset; a rangeEnd without a rangeStart sends no Range header.
     */
    public long rangeStart = -1;
    public long rangeEnd = -1;
    /**
     * Both timeouts are in milliseconds.
     */
    public int connectTimeout = 10000;
    public int readTimeout = 10000;
    /**
     * Up to five redirect hops are followed; the connection reached at depth five is returned
     * unchecked, even if it is itself a redirect.
     */
    private static final int MAX_REDIRECTS = 5;
    //endregion

    //region Methods

    public final HttpURLConnection openConnection(URL url, int numRedirects) throws IOException {
        URLConnection opened = url.openConnection();
        // A redirect may lead to another scheme, such as ftp, which this client can't speak.
        if (!(opened instanceof HttpURLConnection))
            throw new IOException("Not an HTTP URL: " + url);
        HttpURLConnection connection = (HttpURLConnection)opened;
        connection.setRequestMethod(method);
        connection.setUseCaches(useCaches);
        // Automatic following is off so that each hop passes through this method and gets its
        // headers and cookies set again.
        connection.setInstanceFollowRedirects(false);
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);

        URL urlFromConn = connection.getURL();
        String hostName = urlFromConn.getHost() + ((urlFromConn.getPort() != -1) ? ":" +
                urlFromConn.getPort() : "");

        if (!hostName.isEmpty())
            connection.setRequestProperty("Host", hostName);

        if (!userAgent.isEmpty())
            connection.setRequestProperty("User-Agent", userAgent);

        if (!referer.isEmpty()) {
            connection.setRequestProperty("Referer", referer);
        }

        if (!origin.isEmpty()) {
            connection.setRequestProperty("Origin", origin);
        }

        connection.setRequestProperty("Accept-Encoding", acceptEncoding);

        // With rangeStart 100 and rangeEnd 199 this sends "bytes=100-199"; with rangeEnd -1 it
        // sends "bytes=100-", meaning to the end.
        if (rangeStart != -1) {
            String rangeFrom = (rangeStart != -1) ? (rangeStart + "") : (ZERO_INT + "");
            String rangeTo = (rangeEnd != -1) ? (rangeEnd + "") : "";
            connection.setRequestProperty("Range", "bytes=" + rangeFrom + "-" + rangeTo);
        }

        // Cookies come from the WebView CookieManager for the current URL, so each redirect hop
        // gets the cookies of its own host.
        String cookieStr = CookieManager.getInstance().getCookie(connection.getURL().toString());
        if (cookieStr != null) {
            connection.setRequestProperty("Cookie", cookieStr);
        }

        connection.connect();

        // Handle redirection response codes manually
        if (numRedirects < MAX_REDIRECTS) {
            // getResponseCode blocks until the response headers arrive.
            int responseCode = connection.getResponseCode();
            // Only 301, 302, 303 and 307 count as redirects; any other code, 308 included, is
            // returned as the final response.
            boolean redirect =  responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode ==
                    HttpURLConnection.HTTP_MOVED_TEMP || responseCode ==
                    HttpURLConnection.HTTP_SEE_OTHER || responseCode == 307;

            if (redirect) {
                String redirectUrl = connection.getHeaderField("Location");
                // Location may be relative, so it is resolved against the current URL before the
                // next hop.
                redirectUrl = UrlUtils.resolveUrl(connection.getURL().toString(), redirectUrl);

                // The old connection is closed before the next hop, which reuses the same method
                // and headers.
                connection.disconnect();
                connection = openConnection(new URL(redirectUrl), numRedirects + 1);
            }
        }

        return connection;
    }

    /**
     * Blocks the calling thread for the whole request, redirects included.
     */
    public HttpResponse execute() throws IOException {
        if (url == null)
            throw new IOException("Url not set");

        HttpURLConnection connection = openConnection(url, 0);
        return new HttpResponse(connection);
    }

    public HttpResponse executeAsync() throws IOException {
        if (url == null)
            throw new IOException("Url not set");

        // The missing-URL check runs before submission, so that error is thrown at once and not
        // inside the Future.
        final Future<HttpResponse> result = executor.submit(new BodyReadTask(this));
        return new HttpResponse(result);
    }

    public HttpClient setRequest(HttpRequest request) throws MalformedURLException {
        // setUrl throws before referer or origin change. An empty referer or origin in the request
        // leaves this client's earlier value in place.
        setUrl(request.getUrl());

        if (request.hasReferer())
            referer = request.getReferer();

        if (request.hasOrigin())
            origin = request.getOrigin();

        return this;
    }

    public HttpClient setUrl(String url) throws MalformedURLException {
        this.url = new URL(url);
        return this;
    }
    //endregion
}
