/*
 * Downloads one part of a file with HTTP range requests and writes it into a destination file at
 * the part's own offsets. The part's progress lives in its DownloadPartInfo: position,
 * downloadedBytes and chunkStart. advance and nextSegment change these fields and tick the
 * throttle, which queues a database update unless the writer is backlogged. download walks chunk
 * after chunk, each read through openStream, which retries openRangeRequest up to maxRetries
 * times. The constructor calls start() last, after segment, maxRetries and throttle are set.
 */
package app.download2;

import limits.ConnectionLimit;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;

import app.download.db.DownloadPartRecords;
import app.download.model.DownloadPartInfo;
import sync.DatabaseLock;
import persistence.DatabaseWriter;
import db.dao.DaoRegistry;
import download.DownloadInterfaces;
import errors.CodeException;
import valnonix.apps.libcommon.http.HttpClient;
import valnonix.apps.libcommon.http.HttpRequest;
import valnonix.apps.libcommon.http.HttpResponse;
import network.DefaultHttpClient;
import app.download.DownloadTask;

public class RangeDownloader extends Downloader {

    public static final String TAG = RangeDownloader.class.getSimpleName();
    public DownloadPartInfo segment;
    public long maxRetries;
    public ProgressThrottle throttle;
    /**
     * Obtained once at construction; the requeue callback and download both use this instance.
     */
    public DownloadPartRecords store = DaoRegistry.getDownloadPartDao();

    public RangeDownloader(HttpRequest request, String dstPath, long chunkSize, int bufferSize, long maxRetries,
            DownloadListener db, DownloadPartInfo segment, ConnectionLimit limit)
    throws MalformedURLException {
        super(request, dstPath, chunkSize, bufferSize, db, limit);
        // Must be assigned before the throttle is built, because describe() reads the segment's
        // ids.
        this.segment = segment;
        this.maxRetries = maxRetries;

        // requeue runs under DatabaseLock.lock and only writes a part still in the cache, so a
        // part removed from the cache is not written back.
        throttle = new ProgressThrottle(describe(), new RequeueCallback() {
            @Override
            public void requeue() {
                DownloadPartRecords store = RangeDownloader.this.store;
                DownloadPartInfo segment = RangeDownloader.this.segment;
                // Holding DatabaseLock.lock makes the contains check, the cache replace and the
                // queue put one step with respect to other holders of that lock.
                synchronized (DatabaseLock.lock) {
                    if (store.partStore.contains(segment)) {
                        store.partStore.replace(segment);
                        DatabaseWriter writer = store.writer;
                        DownloadPartRecords.UpdatePart task = new DownloadPartRecords.UpdatePart(segment);
                        try {
                            writer.queue.put(task);
                        } catch (InterruptedException e) {
                            // the update is dropped when interrupted
                        }
                    }
                }
            }

            @Override
            public boolean isBacklogged() {
                DownloadPartRecords store = RangeDownloader.this.store;
                synchronized (DatabaseLock.lock) {
                    // More than 50 pending writes counts as backlogged, so the throttle skips that
                    // update instead of adding to the queue.
                    return store.writer.pendingCount() > 50;
                }
            }
        });

        start();
    }

    @Override
    public int getResultCode() {
        int code = getErrorCode();
        // A base error code of -1 is reported as 1008; any other code passes through unchanged.
        if (code == -1) {
            code = 1008;
        }
        return code;
    }

    /**
     * Do the download with Range
     */
    @Override
    public void download() {
        RandomAccessFile out = null;

        try {
            // Registers the part before any progress is written, so the requeue callback finds it
            // in the part store.
            store.addIfAbsent(segment);
            prepareDestination();
            out = new RandomAccessFile(destinationPath, "rw");
            byte[] buffer = new byte[bufferSize];

            // A resumed part starts from its stored chunkStart and position rather than from zero.
            while (segment.chunkStart < totalSize && isRunning()) {

                long position = segment.position;
                long chunkEnd = segment.chunkStart + segment.chunkLength;
                long readTo;

                // The end is inclusive, as in a Range header. Example: chunkStart 0 and
                // chunkLength 1000 with totalSize 2500 give readTo 999. With chunkStart 2000,
                // chunkEnd is 3000, so readTo is clipped to 2499.
                if (chunkEnd < totalSize) {
                    readTo = chunkEnd - 1;
                } else {
                    readTo = totalSize - 1;
                }

                // Seeking to position, which may lie past chunkStart, continues a partly written
                // chunk at the right offset.
                out.seek(position);
                InputStream in = openStream(position, readTo);

                while (isRunning() && position <= readTo) {

                    int bytesRead;
                    // Each reconnect requests only the bytes from the current position onward. If
                    // openStream runs out of retries it throws, which ends the whole download.
                    while (true) {
                        bytesRead = readBuffer(in, buffer);
                        if (bytesRead > 0 || !isRunning()) {
                            break;
                        }
                        // nothing was read but the download is still running: reconnect
                        in = openStream(position, readTo);
                    }

                    // Re-checking isRunning keeps bytes read after a stop from being written or
                    // counted.
                    if (bytesRead > 0 && isRunning()) {
                        out.write(buffer, 0, bytesRead);
                        // The local position and segment.position must advance by the same amount
                        // so that the inner loop and the saved progress agree.
                        position += bytesRead;
                        advance(bytesRead);
                        onBytesRead(bytesRead);
                    }
                }

                // A stopped part keeps its current chunk, so a later run resumes inside it instead
                // of skipping it.
                if (isRunning()) {
                    nextSegment();
                }
            }
        } catch (InterruptedIOException e) {
            // stopped while connecting or reading
        } catch (Exception e) {
            this.error = e;
            ((DownloadTask.TaskListener) listener).failed.set(true);
        } finally {
            // Runs on success, failure and stop alike, so the last progress is queued if the part
            // is still cached.
            throttle.requeueNow();

            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }

            closeConnection();
        }
    }

    public final void advance(long bytesRead) {
        DownloadPartInfo segment = this.segment;
        segment.position += bytesRead;
        segment.downloadedBytes += bytesRead;
        throttle.tick();
    }

    public final HttpResponse openRangeRequest(long from, long to) throws Exception {
        // The previous response is released before a new request replaces it.
        closeConnection();
        HttpClient httpClient = new DefaultHttpClient();
        httpClient.setRequest(request);
        // Gzip is preferred only when acceptGzip is set; otherwise only the identity encoding is
        // accepted.
        httpClient.acceptEncoding = acceptGzip ? "gzip;q=1.0, identity;q=0.5" : "identity";
        httpClient.rangeStart = from;
        httpClient.rangeEnd = to;

        HttpResponse res = httpClient.executeAsync();
        res.waitForConnection();
        // Published under this object's lock, the same lock used elsewhere to read response.
        synchronized (this) {
            response = res;
        }
        return res;
    }

    public final InputStream openStream(long from, long to) throws Exception {
        // Each attempt, including one that slept on a connection-limit code, uses up one retry.
        // With maxRetries 0, no request is made and the method goes straight to the throw below.
        for (int retry = 0; retry < maxRetries && isRunning() && DownloadInterfaces.canDownload(); retry++) {
            try {
                HttpResponse res = openRangeRequest(from, to);
                int code = res.getResponseCode();

                if (code == -1) {
                    // connection lost, try again
                } else if (isConnectionLimitCode(code)) {
                    // too many connections to the host, wait before trying again
                    Thread.sleep(5000);
                } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                    if (!usingFallback) {
                        invalidateConnectionLimits = true;
                    }
                    String message = "Invalid code received: " + code + ", URL: " + request.getUrl();
                    throw new CodeException(message, 1002);
                } else {
                    return res.getInputStream();
                }
            } catch (IOException e) {
                // failed to open the connection, try again
            }
        }

        // Running out of retries while still running, or after a lost connection, gives 2004.
        // After a stop, InterruptedIOException is thrown instead, and download swallows it.
        if (isRunning() || isConnectionLost()) {
            throw new CodeException("Unable to connect to: " + request.getUrl(), 2004);
        } else {
            throw new InterruptedIOException();
        }
    }

    public final String describe() {
        return "Download: " + "[" + segment.downloadId + ", " + segment.partNumber + "p]";
    }

    public final void nextSegment() {
        DownloadPartInfo segment = this.segment;
        // Both fields move to the next chunk of this part. Example: chunkStart 1000 with
        // chunkStride 3000 sets chunkStart and position to 4000.
        segment.position = segment.chunkStart += segment.chunkStride;
        throttle.tick();
    }

    @Override
    public boolean supportsRange() {
        return true;
    }
}
