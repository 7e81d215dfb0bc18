/*
 * Maps numeric download failure reasons to localized messages. Every message is resolved once,
 * when the class is first loaded, by calling MpegDashPlaylistIdSerializer.getString with a string
 * resource id, and it stays in a static field. getErrorMessage switches on the reason code: each
 * listed code in the 1000s and 2000s returns one fixed message, and any other code falls to the
 * unknown-error text. Only code 2004 looks at live state, checking connectivity and the chosen
 * download interface at call time.
 */
package download;

import net.dorraro.ConnectivityChecker;
import valnonix.apps.vd.R;
import valnonix.apps.vd.application.MyApplication;
import common.MpegDashPlaylistIdSerializer;

public class DownloadErrorMessages {
    /**
     * These initializers run when the class is first touched, so resources must be reachable then,
     * and each text stays as it was resolved at that moment for the rest of the process.
     */
    public static final String cannotResumeError = MpegDashPlaylistIdSerializer.getString(R.string.downloadCannotResumeErrorMsg);
    public static final String externalStorageNotFoundError = MpegDashPlaylistIdSerializer.getString(R.string.downloadExternalStorageNotFoundErrorMsg);
    public static final String otherFileError = MpegDashPlaylistIdSerializer.getString(R.string.downloadOtherFileErrorMsg);
    public static final String httpDataError = MpegDashPlaylistIdSerializer.getString(R.string.downloadHttpDataErrorMsg);
    public static final String insufficientSpaceError = MpegDashPlaylistIdSerializer.getString(R.string.downloadInsufficientSpaceErrorMsg);
    public static final String tooManyRedirectsError = MpegDashPlaylistIdSerializer.getString(R.string.downloadToManyRedirectsErrorMsg);
    public static final String unhandledHttpCodeError = MpegDashPlaylistIdSerializer.getString(R.string.downloadUnhandledHttpCodeErrorMsg);
    public static final String unknownError = MpegDashPlaylistIdSerializer.getString(R.string.downloadUnknownErrorMsg);
    public static final String timeoutError = MpegDashPlaylistIdSerializer.getString(R.string.downloadTimeoutErrorMsg);
    public static final String localFileRemovedError = MpegDashPlaylistIdSerializer.getString(R.string.downloadLocalFileRemovedErrorMsg);
    public static final String remoteFileNotFoundError = MpegDashPlaylistIdSerializer.getString(R.string.downloadRemoteFileNotFoundErrorMsg);
    public static final String remoteFileModifiedError = MpegDashPlaylistIdSerializer.getString(R.string.downloadRemoteFileModifiedErrorMsg);
    public static final String networkInterfaceDownError = MpegDashPlaylistIdSerializer.getString(R.string.downloadNetworkInterfaceDownErrorMsg);
    public static final String wifiDownError = MpegDashPlaylistIdSerializer.getString(R.string.downloadErrorWifiDownErrorMsg);
    public static final String connectionLostError = MpegDashPlaylistIdSerializer.getString(R.string.downloadConnectionLostErrorMsg);
    public static final String batteryLowError = MpegDashPlaylistIdSerializer.getString(R.string.downloadBatteryLowErrorMsg);
    public static final String noStorageAccessError = MpegDashPlaylistIdSerializer.getString(R.string.downloadNoStorageAccessErrorMsg);
    public static final String malformedM3U8Error = MpegDashPlaylistIdSerializer.getString(R.string.downloadMalformedM3U8ErrorMsg);
    public static final String m3u8MergeFailedError = MpegDashPlaylistIdSerializer.getString(R.string.downloadM3U8FileMergeFailedErrorMsg);
    public static final String m3u8PlaylistCreateFailedError = MpegDashPlaylistIdSerializer.getString(R.string.downloadM3U8FilePlayListCreateFailedErrorMsg);
    public static final String malformedMpegDashError = MpegDashPlaylistIdSerializer.getString(R.string.downloadMalformedMpegDashErrorMsg);
    public static final String mpegDashMergeFailedError = MpegDashPlaylistIdSerializer.getString(R.string.downloadMpegDashFileMergeFailedErrorMsg);
    public static final String mpegDashPlaylistCreateFailedError = MpegDashPlaylistIdSerializer.getString(R.string.downloadMpegDashFilePlayListCreateFailedErrorMsg);
    public static final String malformedUrlError = MpegDashPlaylistIdSerializer.getString(R.string.downloadMalformedUrlErrorMsg);
    public static final String remoteFileEmptyError = MpegDashPlaylistIdSerializer.getString(R.string.downloadRemoteFileIsEmptyErrorMsg);

    /**
     * reason is a failure code; apart from 2004 the result depends on nothing but the code.
     */
    public static String getErrorMessage(int reason) {
        switch (reason) {
            case 1001:
                return otherFileError;
            case 1002:
                return unhandledHttpCodeError;
            case 1004:
                return httpDataError;
            case 1005:
                return tooManyRedirectsError;
            case 1006:
                return insufficientSpaceError;
            case 1007:
                return externalStorageNotFoundError;
            case 1008:
                return cannotResumeError;
            case 2000:
                return timeoutError;
            case 2001:
                return localFileRemovedError;
            case 2002:
                return remoteFileNotFoundError;
            case 2003:
                return remoteFileModifiedError;
            case 2004:
                // Code 2004 is split by cause, starting with the broadest: no usable network at
                // all.
                if (!DownloadInterfaces.isNetworkUsable()) {
                    return networkInterfaceDownError;
                } else if (!DownloadInterfaces.isAnyInterfaceAllowed() && !new ConnectivityChecker(MyApplication.getInstance()).isWifiConnected()) {
                    return wifiDownError;
                }
                // The network is up and the allowed interface is available, so the generic
                // connection-lost text applies.
                return connectionLostError;
            case 2005:
                return batteryLowError;
            case 2006:
                return noStorageAccessError;
            case 2007:
                return malformedM3U8Error;
            case 2008:
                return m3u8MergeFailedError;
            case 2009:
                return m3u8PlaylistCreateFailedError;
            case 2010:
                return malformedMpegDashError;
            case 2011:
                return mpegDashMergeFailedError;
            case 2012:
                return mpegDashPlaylistCreateFailedError;
            case 2013:
                return malformedUrlError;
            case 2014:
                return remoteFileEmptyError;
            // Unlisted codes such as 1003, 0 or negative values land here.
            default:
                return unknownError;
        }
    }
}
