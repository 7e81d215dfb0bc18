/*
 * Downloads one file over HTTP into the local path url, either resuming stored parts or starting
 * fresh with a range probe. performDownload picks the path. startFresh probes the server and then
 * either lays out parts or streams a single body. runParts starts one RangeDownloader per part
 * under a shared connection limit, and retries once with one connection when the host rejects
 * parallel ranges. stop() halts the downloaders registered in downloaders, waitFor polls them and
 * saves progress, and finish turns a failure into an error or completes the task.
 */
package app.download;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import app.download.db.DownloadPartRecords;
import app.download.model.DownloadPartInfo;
import app.download.model.RequestEntry;
import app.download2.ConnectionPolicy;
import app.download2.Downloader;
import app.download2.RangeDownloader;
import app.download2.StreamDownloader;
import db.dao.DaoRegistry;
import limits.ConnectionLimit;
import network.DefaultHttpClient;
import sync.DatabaseLock;
import valnonix.apps.libcommon.http.HttpClient;
import valnonix.apps.libcommon.http.HttpRequest;
import valnonix.apps.libcommon.http.HttpResponse;

/**
 * A plain file over HTTP: ranged parts (RangeDownloader) when the server answers a Range request
 * with 206, else the whole body of the first answer (StreamDownloader).
 */
public class HttpDownloadTask extends DownloadTask {
    public static final String TAG = HttpDownloadTask.class.getSimpleName();

    public static final int MAX_CONNECTIONS = 4;
    public static long chunkLength = 1024 * 1024;
    public static final int BUFFER_SIZE = 16 * 1024;
    public static final long MAX_RETRIES = 5;

    /**
     * Every downloader started for this task, guarded by the list's own monitor and walked by
     * stop().
     */
    public final List<Downloader> downloaders = new ArrayList<>();

    public HttpDownloadTask(long id, HttpRequest request, String url) {
        super(id, request, url);
    }

    @Override
    public void performDownload() {
        setState(1);
        notifyChanged();

        DownloadPartRecords partDao = DaoRegistry.getDownloadPartDao();
        List<DownloadPartInfo> parts;
        synchronized (DatabaseLock.lock) {
            parts = partDao.partStore.findByKey(id);
        }
        RequestEntry entry = store.get(id);

        try {
            int limit = new ConnectionPolicy(MAX_CONNECTIONS).connectionLimit(request);
            // Resuming needs both stored parts and a known size; otherwise startFresh discards any
            // leftovers.
            if (!parts.isEmpty() && entry.size > 0) {
                // resume the stored parts where they stopped
                totalBytes = entry.size;
                // Progress restarts from the sum of what the stored parts already hold: parts at
                // 300 and 500 bytes give 800.
                long done = 0;
                for (DownloadPartInfo part : parts) {
                    done += part.downloadedBytes;
                }
                synchronized (this) {
                    downloadedBytes = done;
                }
                runParts(parts, limit, false);
            } else {
                startFresh(partDao, limit);
            }
        } catch (errors.CodeException e) {
            // Errors that follow a stop are not reported; a CodeException keeps its code and any
            // other exception becomes 2004.
            if (!stopped) {
                setError(e.code);
            }
        } catch (Exception e) {
            if (!stopped) {
                setError(2004);
            }
        }
        notifyChanged();
    }

    public final void startFresh(DownloadPartRecords partDao, int limit) throws Exception {
        partDao.deleteById(id);
        synchronized (this) {
            downloadedBytes = 0;
            dirtyLength = false;
        }
        // The partial file is emptied so bytes from an earlier attempt cannot remain past the new
        // data.
        truncate(url);

        HttpClient client = new DefaultHttpClient();
        client.setRequest(request);
        // Asking for no content encoding keeps lengths and offsets in the file's own bytes;
        // rangeStart 0 makes the request a range probe.
        client.acceptEncoding = "identity";
        client.rangeStart = 0;
        HttpResponse response;
        int code;
        try {
            response = client.execute();
            code = response.getResponseCode();
        } catch (IOException e) {
            throw new errors.CodeException("Unable to connect to: " + request.getUrl(), 2004);
        }

        // A 206 with a readable total means ranges work; a 206 without one falls through to the
        // error branch.
        if (code == HttpURLConnection.HTTP_PARTIAL && rangeTotal(response) > 0) {
            long total = rangeTotal(response);
            response.disconnect();
            setTotal(total);
            // Parts take interleaved chunks: part i reads chunks i, i + n, i + 2n, ...
            int n = (int) Math.max(1, Math.min(limit, (total + chunkLength - 1) / chunkLength));
            // For a 2.5 MiB file with limit 4, n is min(4, (2621440 + 1048575) / 1048576 = 3) = 3;
            // Math.max keeps at least one part.
            List<DownloadPartInfo> parts = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                parts.add(new DownloadPartInfo(id, i, i * chunkLength, i * chunkLength, chunkLength,
                        n * chunkLength, 0));
            }
            runParts(parts, limit, false);
        } else if (code == HttpURLConnection.HTTP_OK) {
            // Only a zero length is refused here; the stream downloader gets whatever other length
            // the response reports.
            long total = response.getContentLength();
            if (total == 0) {
                response.disconnect();
                throw new errors.CodeException("Empty file: " + request.getUrl(), 2014);
            }
            setTotal(total);
            Downloader downloader = new StreamDownloader(request, response, url, total, BUFFER_SIZE,
                    new TaskListener());
            track(downloader);
            waitFor(downloader);
            finish(downloader);
        } else {
            response.disconnect();
            // 404 maps to 2002 and every other code to 1002.
            throw new errors.CodeException("Invalid code received: " + code, code == 404 ? 2002 : 1002);
        }
    }

    /**
     * Total length from "Content-Range: bytes 0-99/1000", or -1.
     */
    public static long rangeTotal(HttpResponse response) {
        String range = response.connection.getHeaderField("Content-Range");
        if (range == null || range.indexOf('/') == -1) {
            return -1;
        }
        try {
            return Long.parseLong(range.substring(range.indexOf('/') + 1).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public final synchronized void setTotal(long total) {
        totalBytes = total;
        store.setSize(id, total);
    }

    public final void runParts(List<DownloadPartInfo> parts, int limit, boolean fallback) throws Exception {
        ConnectionLimit connectionLimit = new ConnectionLimit(fallback ? 1 : limit);
        TaskListener listener = new TaskListener();
        List<Downloader> started = new ArrayList<>(parts.size());
        for (DownloadPartInfo part : parts) {
            // Parts starting at or past the total have nothing left to read and get no downloader.
            if (part.chunkStart >= totalBytes) {
                continue;
            }
            RangeDownloader downloader = new RangeDownloader(request, url, totalBytes, BUFFER_SIZE,
                    MAX_RETRIES, listener, part, connectionLimit);
            downloader.usingFallback = fallback;
            started.add(downloader);
            track(downloader);
        }
        Downloader failed = null;
        // All downloaders are awaited even after one fails; only the first failure in list order
        // is kept.
        for (Downloader downloader : started) {
            waitFor(downloader);
            if (failed == null && downloader.error != null) {
                failed = downloader;
            }
        }

        // The retry reloads the parts from the database instead of reusing the in-memory list, and
        // because fallback is then true, the retry cannot branch here again.
        if (failed != null && failed.invalidateConnectionLimits && !fallback && !stopped) {
            // The host refused parallel ranges: once more, one connection at a time.
            List<DownloadPartInfo> stored;
            synchronized (DatabaseLock.lock) {
                stored = DaoRegistry.getDownloadPartDao().partStore.findByKey(id);
            }
            runParts(stored, limit, true);
            return;
        }
        finish(failed);
    }

    public final void track(Downloader downloader) {
        synchronized (downloaders) {
            downloaders.add(downloader);
        }
        // A downloader added after stop() has already walked the list is stopped here instead.
        if (stopped) {
            downloader.stopDownload();
        }
    }

    public final void waitFor(Downloader downloader) throws InterruptedException {
        while (downloader.isAlive()) {
            synchronized (this) {
                // Wakes at most every 500 ms, sooner if the task is notified, and saves progress
                // on each wake and once more after the downloader ends.
                wait(500);
            }
            saveProgress();
        }
        saveProgress();
    }

    public final synchronized void saveProgress() {
        if (!dirtyLength) {
            store.setDownloaded(id, downloadedBytes);
            dirtyLength = true;
        }
    }

    public final void finish(Downloader failed) {
        if (stopped) {
            return;
        }
        if (failed != null && failed.error != null) {
            setError(failed.getResultCode());
            return;
        }
        // Part rows are removed only on success, so a failed or stopped download keeps them for a
        // resume.
        DaoRegistry.getDownloadPartDao().deleteById(id);
        synchronized (this) {
            // A negative total, which setTotal can receive from the response's content length, is
            // replaced by the bytes actually read.
            if (totalBytes < 0) {
                setTotal(downloadedBytes);
            }
        }
        setState(2);
    }

    @Override
    public void stop() {
        super.stop();
        synchronized (downloaders) {
            for (Downloader downloader : downloaders) {
                downloader.stopDownload();
            }
        }
    }

    /**
     * The partial file of a restarted download is emptied.
     */
    public static void truncate(String path) {
        File file = new File(path);
        if (file.isFile()) {
            // Opening with "rw" and setting the length to 0 keeps the file but drops its contents;
            // failures are ignored and the download proceeds.
            try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                out.setLength(0);
            } catch (IOException e) {
            }
        }
    }
}
