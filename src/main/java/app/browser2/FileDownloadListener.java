/*
 * Starts a download when the WebView reports one. The file name comes from the Content-Disposition
 * header when that gives a usable name, and otherwise from the URL. Downloads whose URL is not
 * http or https are ignored, and all others go to DownloadStarter with a new HttpRequest and null
 * as the last argument.
 */
package app.browser2;

import android.app.Activity;
import android.webkit.DownloadListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import download.FileNameUtils;
import downloader.DownloadStarter;
import web.urlutil.UrlUtils;

import valnonix.apps.libcommon.http.HttpRequest;

public class FileDownloadListener
    implements DownloadListener
{
    public static final String TAG = DownloadStarter.class.getSimpleName();
    /**
     * Matches "attachment;" then filename=, with the value optionally wrapped in double quotes.
     * Group 1 captures the opening quote, \1 demands the same closing one, and group 2 is the
     * name. Example: attachment; filename="clip.mp4" gives clip.mp4, and attachment;
     * filename=report.pdf gives report.pdf. The $ anchor means anything after the name, such as
     * another parameter, prevents a match.
     */
    public static final Pattern CONTENT_DISPOSITION_PATTERN =
            Pattern.compile(
                "attachment;\\s*filename\\s*=\\s*(\"?)([^\"]*)\\1\\s*$", Pattern.CASE_INSENSITIVE);

    public Activity activity;


    public FileDownloadListener(Activity activity) {
        this.activity = activity;
    }


    @Override
    public void onDownloadStart(
            String downloadUrl,
            String downloadUserAgent,
            String contentDisposition,
            String mimeType,
            long contentLength) {
        Matcher m;
        String fileName;
        HttpRequest request;

        // Downloads whose URL is not http or https are dropped without any message.
        if (!UrlUtils.isHttpOrHttps(downloadUrl)) {
            return;
        }
        fileName = null;
        try {
            if (contentDisposition != null && contentDisposition.length() != 0) {
                m = CONTENT_DISPOSITION_PATTERN.matcher(contentDisposition);
                // find searches the whole header, so text before "attachment" does not stop a
                // match.
                if (m.find()) {
                    fileName = m.group(2);
                }
                if (fileName != null) {
                    // A name containing a forward or back slash is dropped so the saved file stays
                    // a single path component; the URL-derived name is used instead.
                    if (fileName.contains("/") || fileName.contains("\\")) {
                        fileName = null;
                    }
                }
            }
        }
        catch (Exception e) {
            fileName = null;
        }
        // An empty quoted name, such as filename="", also falls back to the name resolved from the
        // request URL.
        if (fileName == null || fileName.length() <= 0) {
            request = new HttpRequest(downloadUrl);
            DownloadStarter.start(
                    this.activity,
                    FileNameUtils.resolveFileName(request.getUrl()),
                    request,
                    null);
        }
        else {
            DownloadStarter.start(
                    this.activity,
                    fileName,
                    new HttpRequest(downloadUrl),
                    null);
        }
    }
}
