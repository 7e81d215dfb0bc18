/*
 * Downloads a whole file as one stream over a response the caller has already opened, without
 * range requests. The constructor stores that response under the object's lock and then calls
 * start(). download accepts only a 200 status and copies the body into the destination file from
 * offset 0. An end of stream or a lost connection is recorded as error 2000 and marks the task
 * failed. Every instance shares one static ConnectionLimit of 2.
 */
package app.download2;

import limits.ConnectionLimit;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;

import errors.CodeException;
import valnonix.apps.libcommon.http.HttpRequest;
import valnonix.apps.libcommon.http.HttpResponse;
import app.download.DownloadTask;

public class StreamDownloader extends Downloader {
    public static final String TAG = StreamDownloader.class.getSimpleName();
    public static final ConnectionLimit sharedLimit = new ConnectionLimit(2);

    public StreamDownloader(HttpRequest request, HttpResponse response, String dstPath, long chunkSize, int bufferSize,
            DownloadListener db)
    throws MalformedURLException {
        super(request, dstPath, chunkSize, bufferSize, db, sharedLimit);

        synchronized (this) {
            // Written under the same lock that openSingleStream reads it with.
            this.response = response;
        }

        start();
    }

    @Override
    public int getResultCode() {
        int code = getErrorCode();
        if (code == -1) {
            // A base error code of -1 is reported as 1004; any other code passes through
            // unchanged.
            code = 1004;
        }
        return code;
    }

    @Override
    public void download() {
        prepareDestination();
        try (RandomAccessFile out = new RandomAccessFile(destinationPath, "rw")) {
            InputStream in = openSingleStream();
            byte[] buffer = new byte[bufferSize];
            int readSize;

            // read content
            while ((readSize = readBuffer(in, buffer)) > 0 && isRunning()) {
                out.write(buffer, 0, readSize);
                onBytesRead((long) readSize);
            }

            // an unexpected end of the stream or a lost connection fails the download
            if (readSize == -1 || isConnectionLost()) {
                throw new CodeException("Connection lost: " + request.getUrl(), 2000);
            }
        } catch (Exception e) {
            this.error = e;
            ((DownloadTask.TaskListener) listener).failed.set(true);
        } finally {
            closeConnection();
        }
    }

    public final InputStream openSingleStream() throws CodeException {
        try {
            HttpResponse res;
            synchronized (this) {
                res = response;
            }
            // Only 200 is accepted; a 206 or any other status fails with 1002.
            if (res.getResponseCode() != HttpURLConnection.HTTP_OK) {
                String message = "Invalid code received for URL: " + request.getUrl() + ", code: "
                        + res.getResponseCode();
                throw new CodeException(message, 1002);
            } else {
                return res.getInputStream();
            }
        } catch (IOException e) {
            // Any IOException while reading the status or opening the body becomes error 2000.
            throw new CodeException("Unable to connect to: " + request.getUrl(), 2000);
        }
    }

    @Override
    public boolean supportsRange() {
        return false;
    }
}
