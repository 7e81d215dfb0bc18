/*
 * Tracks one download's progress and state, saves changes to the download records store, and
 * publishes them to Observable listeners. The constructor builds a WorkerThread but does not start
 * it. Once started, the thread either runs the subclass's performDownload at background priority
 * or records error 2004 when DownloadInterfaces.canDownload refuses. TaskListener feeds downloader
 * byte counts into the task and wakes waiters when a downloader finishes. Setters, listener
 * callbacks and waiters all synchronize on the task object itself.
 */
package app.download;

import android.os.SystemClock;

import java.util.Observable;
import java.util.concurrent.atomic.AtomicBoolean;

import valnonix.apps.libcommon.http.HttpRequest;

import app.download2.DownloadListener;
import app.download2.Downloader;

import app.download.db.DownloadRecords;
import db.dao.DaoRegistry;
import download.DownloadInterfaces;

public abstract class DownloadTask extends Observable {
    public final static String TAG = DownloadTask.class.getSimpleName();

    public long id;
    public HttpRequest request;
    public String url;

    /**
     * -1 means the length is unknown, which isLengthUnknown tests; any other value is taken as the
     * real size.
     */
    public long totalBytes = -1;
    public long downloadedBytes = 0;
    /**
     * Byte count at sampleTime; calculateSpeed measures progress since this sample.
     */
    public long previousBytes = 0;

    public long savedOffset = 0;

    public int state = 0;
    public int subState = 0;
    public long startTime = SystemClock.elapsedRealtime();
    public long sampleTime = SystemClock.elapsedRealtime();
    public long lastUpdateTime = SystemClock.elapsedRealtime();

    public DownloadRecords store;

    /**
     * Inverted flag: false means downloadedBytes changed since it was last written. onBytesRead
     * sets it false, and setStateWithSubState saves the count and sets it back to true.
     */
    public boolean dirtyLength = true;
    /**
     * Same convention for savedOffset: when false, the next state change writes it as aux progress
     * and resets the flag to true.
     */
    public boolean dirtyState = true;

    public Thread workerThread;

    /**
     * Set by the service on pause, restart or removal: the task ends without changing the state.
     */
    public volatile boolean stopped;

    public DownloadTask(long id, HttpRequest request, String url) {
        this.store = DaoRegistry.getDownloadDao();
        this.workerThread = new WorkerThread();

        this.id = id;
        this.request = request;
        this.url = url;
    }

    public synchronized String getUrl() {
        return this.url;
    }

    public synchronized HttpRequest getRequest()
    {
        return request;
    }

    public synchronized long getTotalBytes() {
        return this.totalBytes;
    }

    /**
     * Returns bytes per second since the last sample, with now taken from the elapsedRealtime
     * millisecond clock. Example: 500 bytes over 250 ms gives 500 / 250 * 1000 = 2000. A zero or
     * negative interval returns 0 instead of dividing by zero.
     */
    public final long calculateSpeed(long now) {
        final long bytesDiff = downloadedBytes - previousBytes;
        final long timeDiff = now - sampleTime;

        long res = 0;
        if (timeDiff > 0)
        {
            res = (long) (bytesDiff / (double) timeDiff * 1000);
        }

        return res;
    }

    public synchronized int getState() {
        return this.state;
    }

    public synchronized long getDownloadedBytes() {
        return this.downloadedBytes;
    }

    public synchronized long getId() {
        return this.id;
    }

    /**
     * @return true if the total length is not known.
     */
    public synchronized boolean isLengthUnknown() {
        return totalBytes == -1;
    }

    public synchronized boolean isFinished() {
        return state == 2 || state == 4;
    }

    public abstract void performDownload();

    public void onStart() {

    }

    public synchronized void notifyChanged() {
        setChanged();
        notifyObservers();
    }

    public synchronized void setUrl(String url) {
        this.url = url;
        store.setPath(id, url);
    }

    public synchronized void setState(int state) {
        setStateWithSubState(state, 0);
    }

    public synchronized void setStateWithSubState(int state, int subState) {
        this.state = state;
        this.subState = subState;

        // Status is always written, while progress and offset are written only when marked
        // changed, so one call flushes every pending value.
        store.setStatusAndSubStatus(id, state, subState);

        if (!dirtyLength) {
            store.setDownloaded(id, downloadedBytes);
            dirtyLength = true;
        }

        if (!dirtyState) {
            store.setAuxProgress(id, savedOffset);
            dirtyState = true;
        }
    }

    public synchronized void setError(int error) {
        // Once the task is in state 4, the first error code is kept and later errors do not
        // overwrite the sub-state.
        if (state != 4) {
            setStateWithSubState(4, error);
        }
    }

    public synchronized void setErrorIfActive(int error) {
        // A task already in state 2 is left alone and does not turn into an error.
        if (getState() != 2) {
            setError(error);
        }
    }

    public void stop() {
        stopped = true;
    }

    /**
     * Counts the bytes of the task's downloaders; a downloader sets failed when it fails.
     */
    public class TaskListener implements DownloadListener {
        public final AtomicBoolean failed = new AtomicBoolean(false);

        @Override
        public void onBytesRead(Downloader downloader, long bytes) {
            // Locks the outer task, the same monitor the synchronized getters and setters use, so
            // the count and its flag change together.
            synchronized (DownloadTask.this) {
                downloadedBytes += bytes;
                dirtyLength = false;
            }
        }

        @Override
        public void onFinished(Downloader downloader) {
            // wakes the task waiting for its downloaders
            synchronized (DownloadTask.this) {
                DownloadTask.this.notifyAll();
            }
        }
    }

    public class WorkerThread extends Thread {
        @Override
        public void run() {
            if (DownloadInterfaces.canDownload())
            {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                performDownload();
            }
            else
            {
                // Notifies observers here because performDownload, which would otherwise report,
                // never runs.
                setError(2004);
                notifyChanged();
            }
        }
    }
}
