/*
 * Checks that NewAppNotifier stores a fetched link only for the /signed body. Each fetch runs
 * FetchNewAppUrlTask's background step and its completion step in sequence on the test thread,
 * against a local server that serves four different responses.
 */
package app.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import valnonix.apps.libcommon.http.LocalHttpServer;

@RunWith(RobolectricTestRunner.class)
public class NewAppNotifierTest {

    private static void fetch(NewAppNotifier notifier, String url) {
        // doInBackground and onPostExecute are called directly in sequence, without an executor,
        // so the outcome is stored before the next assertion.
        NewAppNotifier.FetchNewAppUrlTask task = new NewAppNotifier.FetchNewAppUrlTask(notifier.prefs, url);
        task.onPostExecute(task.doInBackground());
    }

    @Test
    public void onlyASignedLineWithASafeLinkIsCached() throws Exception {
        try (LocalHttpServer server = new LocalHttpServer()) {
            // /unsigned differs from /signed in its leading token, while /plain shares the leading
            // token but carries an ftp link.
            server.serve("/unsigned", 200, "cafebabe https://example.com/app")
                    .serve("/plain", 200, "deadbeef ftp://example.com/app")
                    .serve("/missing", 404, "")
                    .serve("/signed", 200, "deadbeef market://details?id=com.example.next");
            NewAppNotifier notifier = new NewAppNotifier(RuntimeEnvironment.getApplication(), server.url("/signed"));
            // A different leading token, an ftp link and a 404 each leave hasNewAppUrl false.
            for (String path : new String[] { "/unsigned", "/plain", "/missing" }) {
                fetch(notifier, server.url(path));
                assertFalse(notifier.hasNewAppUrl());
            }
            // newAppUrl is fetched the same way, and the test expects it to serve the /signed
            // body, whose market link is then returned by getNewAppUrl.
            fetch(notifier, notifier.newAppUrl);
            assertEquals("market://details?id=com.example.next", notifier.getNewAppUrl());
        }
    }
}
