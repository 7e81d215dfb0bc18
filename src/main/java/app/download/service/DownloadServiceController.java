/*
 * Prepares download destinations on disk and builds intents addressed to DownloadService.
 * ensureDownloadPath asks PathUtils for a unique-or-default file under the download directory from
 * preferences. HLS playlists and DASH manifests become directories, and everything else becomes an
 * empty file. The intent builders only attach an action and extras, and startServiceCompat
 * delivers an intent. Every intent and service start goes through the application context taken
 * from MyApplication at construction.
 */
package app.download.service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.io.File;
import java.io.IOException;

import io.files.MediaTypes;
import io.files.PathUtils;
import valnonix.apps.libcommon.http.HttpRequest;
import valnonix.apps.vd.application.MyApplication;
import valnonix.apps.vd.downloadmanager.DownloadService;

import settings.AppPreferences;

public class DownloadServiceController {

    /**
     * Application context captured once in the constructor; it is the sender component for every
     * intent built here and the context that starts the service.
     */
    public Context context;

    public DownloadServiceController() {
        this.context = MyApplication.getInstance();
    }

    /**
     * The extension of the final path decides the layout, so a name resolved to a playlist or
     * manifest gets a directory rather than a file.
     */
    public final String ensureDownloadPath(String groupName) {
        String dstDir = AppPreferences.getDownloadDir();
        String dstFilePath = PathUtils.getUniqueFileOrDefault(dstDir, groupName).getAbsolutePath();

        try {
            // These media types are stored as a directory, everything else as a single file
            if (MediaTypes.isHlsPlaylist(PathUtils.getExtension(dstFilePath)) ||
                    MediaTypes.isDashManifest(PathUtils.getExtension(dstFilePath))) {
                // mkdirs also creates any missing parent directories, so the download directory
                // need not exist beforehand.
                new File(dstFilePath).mkdirs();
            } else {
                // The parent must exist first, because createNewFile throws IOException when the
                // containing directory is missing.
                new File(dstDir).mkdirs();
                new File(dstFilePath).createNewFile();
            }
        } catch (IOException e) {
        }

        return dstFilePath;
    }

    public final Intent createDownloadIntent(String filePath, HttpRequest request) {
        // Explicit component plus the DOWNLOAD_START_REQ action; the service side is expected to
        // read the path and request back from the two extras named here.
        Intent intent = new Intent("DOWNLOAD_START_REQ", null, context, DownloadService.class);
        intent.putExtra("FILEPATH_PARAM", filePath);
        intent.putExtra("REQUEST_PARAM", request);
        return intent;
    }

    /**
     * Only builds the intent for an action about one download id; the caller still has to send it,
     * for example through startServiceCompat.
     */
    public final Intent createDownloadIdIntent(String intentAction, long downloadId) {
        Intent startIntent = new Intent(intentAction, null, context, DownloadService.class);
        startIntent.putExtra("DOWNLOAD_ID_PARAM", downloadId);
        return startIntent;
    }

    public void sendForegroundEvent() {
        Intent intent = new Intent("DOWNLOAD_ON_APPLICATION_ENTER_FOREGROUND", null, context, DownloadService.class);
        startServiceCompat(intent);
    }

    public void sendAppStartEvent() {
        Intent intent = new Intent("DOWNLOAD_ON_APPLICATION_START", null, context, DownloadService.class);
        startServiceCompat(intent);
    }

    /**
     * From Android O on, apps in the background cannot use startService, so startForegroundService
     * is used there, and the service must then promote itself with startForeground promptly.
     */
    public final void startServiceCompat(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
