package app.download2;

/**
 * Callbacks from a Downloader's thread to the task that owns it.
 */
public interface DownloadListener {
    void onBytesRead(Downloader downloader, long bytes);

    void onFinished(Downloader downloader);
}
