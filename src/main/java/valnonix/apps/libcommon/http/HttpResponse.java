/*
 * Wraps either an open HttpURLConnection or a Future that will produce one. With the Future form,
 * waitForConnection must be called first; it copies the finished connection in and clears the
 * Future. Only then do the accessors guarded by throwIfNotConnected work. disconnect closes
 * whichever form is held and swallows errors.
 */
package valnonix.apps.libcommon.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.zip.GZIPInputStream;

public class HttpResponse {
    //region Fields

    public HttpURLConnection connection = null;
    public Future<HttpResponse> future = null;
    //endregion

    //region Methods

    public HttpResponse(HttpURLConnection connection) {
        this.connection = connection;
    }

    public HttpResponse(Future<HttpResponse> future) {
        this.future = future;
    }

    public final void throwIfNotConnected() throws IOException {
        if (!isConnected()) throw new IOException("Not connected");
    }

    public void disconnect() {
        try {
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }

            if (future != null) {
                // cancel(true) also interrupts the task if it is running.
                future.cancel(true);
                future = null;
            }
        } catch (Exception ex) {
            // Failures while disconnecting are ignored
        }
    }

    /**
     * Returns -1 when not connected, when the header is missing (parseLong(null) throws) or when
     * it is not a number.
     */
    public long getContentLength() {
        try {
            if (isConnected())
                return Long.parseLong(connection.getHeaderField("Content-Length"));
        } catch(Exception ex) {
            // ignored
        }

        return -1;
    }

    public InputStream getInputStream() throws IOException {
        throwIfNotConnected();
        String contentEncoding = connection.getContentEncoding();

        // Only an exact "gzip" encoding is unwrapped; any other value returns the raw stream.
        if (contentEncoding != null && contentEncoding.equals("gzip"))
            return new GZIPInputStream(connection.getInputStream());
        return connection.getInputStream();
    }

    public String getMimeType() {
        // Must only be called once connected, since it has no connection check. "text/html;
        // charset=utf-8" gives "text/html", and a type without parameters is returned as is.
        String concatenatedMimeType = connection.getContentType();

        if (concatenatedMimeType == null)
            return null;

        int semicolonPos = concatenatedMimeType.indexOf(';');
        return (semicolonPos != -1) ? concatenatedMimeType.substring(0, semicolonPos) :
                concatenatedMimeType;
    }

    public int getResponseCode() throws IOException {
        throwIfNotConnected();
        return connection.getResponseCode();
    }

    public boolean hasContentLength() {
        return isConnected() && connection.getHeaderField("Content-Length") != null;
    }

    public boolean isConnected() {
        return connection != null;
    }

    public void waitForConnection() throws Exception {
        try {
            if (future != null) {
                // Blocks until the background task finishes, then takes over the connection it
                // opened.
                HttpResponse other = future.get();
                other.throwIfNotConnected();
                connection = other.connection;
                future = null;
            }
        } catch (CancellationException e) {
            // A cancelled task surfaces as InterruptedException.
            throw new InterruptedException();
        } catch(ExecutionException e) {
            // The task's own failure is rethrown in place of the ExecutionException wrapper.
            throw (Exception)e.getCause();
        }
    }
    //endregion
}
