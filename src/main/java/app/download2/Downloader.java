package app.download2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import errors.CodeException;
import limits.ConnectionLimit;
import valnonix.apps.libcommon.http.HttpRequest;
import valnonix.apps.libcommon.http.HttpResponse;

/**
 * One download thread. The subclass constructor calls start(); the thread waits for a connection
 * slot, runs download() and tells the listener when it is done.
 */
public abstract class Downloader extends Thread {
    public HttpRequest request;
    public HttpResponse response;
    public String destinationPath;
    public int bufferSize;
    public long totalSize;
    public DownloadListener listener;
    public ConnectionLimit limit;
    public volatile Exception error;
    public volatile boolean running = true;
    public volatile boolean connectionLost;
    public boolean acceptGzip = false;
    public boolean usingFallback = false;
    public volatile boolean invalidateConnectionLimits = false;

    public Downloader(HttpRequest request, String dstPath, long totalSize, int bufferSize,
            DownloadListener listener, ConnectionLimit limit) throws MalformedURLException {
        // Fails early on an address that can't be requested.
        new URL(request.getUrl());
        this.request = request;
        this.destinationPath = dstPath;
        this.totalSize = totalSize;
        this.bufferSize = bufferSize;
        this.listener = listener;
        this.limit = limit;
    }

    public abstract int getResultCode();

    public abstract void download();

    public abstract boolean supportsRange();

    @Override
    public void run() {
        boolean acquired = false;
        try {
            limit.acquire();
            acquired = true;
            if (isRunning()) {
                download();
            }
        } catch (InterruptedException e) {
            // stopped while waiting for a connection slot
        } finally {
            if (acquired) {
                limit.release();
            }
            running = false;
            listener.onFinished(this);
        }
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isConnectionLost() {
        return connectionLost;
    }

    /**
     * Stops the transfer; closing the connection ends a blocked read.
     */
    public void stopDownload() {
        running = false;
        interrupt();
        closeConnection();
    }

    public int getErrorCode() {
        Exception e = error;
        return e instanceof CodeException ? ((CodeException) e).code : -1;
    }

    public final void prepareDestination() {
        File parent = new File(destinationPath).getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
    }

    /**
     * @return the bytes read, 0 at the end of the stream or when stopped, -1 when the read failed.
     */
    public final int readBuffer(InputStream in, byte[] buffer) {
        if (!isRunning()) {
            return 0;
        }
        try {
            int n = in.read(buffer);
            return n < 0 ? 0 : n;
        } catch (IOException e) {
            if (!isRunning()) {
                return 0;
            }
            connectionLost = true;
            return -1;
        }
    }

    public final void onBytesRead(long bytes) {
        listener.onBytesRead(this, bytes);
    }

    public final void closeConnection() {
        HttpResponse res;
        synchronized (this) {
            res = response;
        }
        if (res != null) {
            res.disconnect();
        }
    }

    /**
     * Answers that tell the host has too many connections open; the caller waits and asks again.
     */
    public final boolean isConnectionLimitCode(int code) {
        return code == 429 || code == 503;
    }
}
