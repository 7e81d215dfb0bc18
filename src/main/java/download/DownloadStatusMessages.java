/*
 * Holds the localized labels for download states. Each is resolved once through
 * MpegDashPlaylistIdSerializer.getString when the class first loads and does not change
 * afterwards.
 */
package download;

import valnonix.apps.vd.R;
import common.MpegDashPlaylistIdSerializer;

public class DownloadStatusMessages {
    public static final String failedStatus = MpegDashPlaylistIdSerializer.getString(R.string.downloadFailed);
    public static final String pausedStatus = MpegDashPlaylistIdSerializer.getString(R.string.downloadPaused);
    public static final String pendingStatus = MpegDashPlaylistIdSerializer.getString(R.string.downloadPending);
    public static final String runningStatus = MpegDashPlaylistIdSerializer.getString(R.string.downloadRunning);
    public static final String successfulStatus = MpegDashPlaylistIdSerializer.getString(R.string.downloadSuccessful);
    /**
     * Label for a running download's sub-state while its files are being merged.
     */
    public static final String mergingFilesStatus = MpegDashPlaylistIdSerializer.getString(R.string.downloadSubStatusRunningMergingFiles);
}
