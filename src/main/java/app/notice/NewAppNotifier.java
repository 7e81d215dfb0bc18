/*
 * Caches a new-app URL in private SharedPreferences and provides a background task that fetches it
 * from a server. The constructor opens the preference file and builds two interval guards that use
 * the same file, plus a connectivity checker. FetchNewAppUrlTask reads a one-line reply off the
 * main thread and keeps the URL only if a signature token matches and the scheme is allowed.
 * onPostExecute then stores the URL under the key that getNewAppUrl and hasNewAppUrl read.
 */
package app.notice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.StringTokenizer;

import web.urlutil.UrlUtils;

import valnonix.apps.libcommon.http.HttpClient;
import valnonix.apps.libcommon.http.HttpResponse;

import net.dorraro.ConnectivityChecker;

import timing.IntervalGuard;

/**
 * Keeps the new app URL fetched from a remote server.
 */
public class NewAppNotifier {
    public static final int LOG_FLAG;
    public ConnectivityChecker connectivityChecker;
    public String newAppUrl;
    public IntervalGuard checkGuard;
    public IntervalGuard dialogShownGuard;
    public SharedPreferences prefs;

    private static final String PREF_NAME = "NewAppNotification";
    private static final String NEW_APP_URL_KEY = "NEW_APP_URL_KEY";
    private static final String LAST_CHECK_TIME_KEY = "NEW_APP_LAST_CHECK_TIME_KEY";
    private static final String LAST_DIALOG_SHOWN_TIME_KEY = "NEW_APP_DIALOG_LAST_SHOWN_TIME_KEY";

    private static final int HOUR = 60 * 60;
    /**
     * DAY works out to 24 * 3600 = 86400, in whatever unit IntervalGuard expects, so the check
     * guard below gets 3 * 86400 = 259200.
     */
    private static final int DAY = 24 * HOUR;

    static {
        LOG_FLAG = 0;
    }

    public NewAppNotifier(Context context, String newAppUrl) {
        this.newAppUrl = newAppUrl;
        // A FetchNewAppUrlTask must be given this same SharedPreferences instance, or its stored
        // result will not be seen by getNewAppUrl.
        this.prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        this.dialogShownGuard = new IntervalGuard(context, PREF_NAME, LAST_DIALOG_SHOWN_TIME_KEY, DAY);
        this.checkGuard = new IntervalGuard(context, PREF_NAME, LAST_CHECK_TIME_KEY, 3 * DAY);
        this.connectivityChecker = new ConnectivityChecker(context);
    }

    /**
     * Get cached new app URL from local storage.
     * @return the cached URL, or an empty string if there is none.
     */
    public String getNewAppUrl() {
        return prefs.getString(NEW_APP_URL_KEY, "");
    }

    /**
     * Check for existence of cached new app URL in local storage.
     * @return whether a URL is cached.
     */
    public boolean hasNewAppUrl() {
        // This is true whenever the key exists, even if the stored value is an empty string.
        return prefs.contains(NEW_APP_URL_KEY);
    }

    /**
     * A task checks a new application publication URL from the remote server.
     */
    public static class FetchNewAppUrlTask extends AsyncTask<Void, Void, String> {
        public SharedPreferences prefs;
        public String url;

        public FetchNewAppUrlTask(SharedPreferences prefs, String url) {
            this.prefs = prefs;
            this.url = url;
        }

        @Override
        public String doInBackground(Void... arg0) {
            // This stays null on a non-200 status, an empty body, a wrong signature or scheme, or
            // any exception, which the catch below swallows silently.
            String newUrl = null;
            try {
                HttpClient client = new HttpClient();
                client.setUrl(url);
                client.useCaches = false;
                HttpResponse response = client.execute();

                InputStream contentStream = null;
                if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    contentStream = response.getInputStream();
                }

                if (null != contentStream) {
                    String content;
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(contentStream))) {
                        // Only the first line of the body is read, and any further lines are
                        // ignored.
                        content = reader.readLine();
                    }
                    if (null != content) {
                        // Content is "<signature> <url>".
                        StringTokenizer tokenizer = new StringTokenizer(content, " ");
                        String signature = tokenizer.nextToken();
                        // A line with a single token, e.g. "abc", makes this nextToken throw
                        // NoSuchElementException, which lands in the catch and gives null. Tokens
                        // after the second are ignored.
                        String url = tokenizer.nextToken();

                        boolean isSafeProtocol = UrlUtils.isHttpOrHttps(url) || url.startsWith("market://");
                        if (!signature.equals("deadbeef") || !isSafeProtocol) {
                            url = null;
                        }
                        newUrl = url;
                    }
                }
            } catch (Exception e) {
            }

            return newUrl;
        }

        @Override
        public void onPostExecute(String newAppUrl) {
            if (null != newAppUrl) {
                // Runs on the main thread after doInBackground. A null result leaves any
                // previously cached URL untouched, and apply() writes asynchronously.
                prefs.edit().putString(NEW_APP_URL_KEY, newAppUrl).apply();
            }
        }
    }
}
