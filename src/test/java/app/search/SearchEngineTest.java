/*
 * Checks the web search engines. Each one builds its query URL with the text form-encoded,
 * recognises only its own results page and requests suggestions over HTTP. Suggestion requests go
 * to a local server through SearchTask's server override. Results come back through a listener on
 * the main thread, which waitFor polls by idling the main looper. A server answering with
 * something other than a suggestion array yields an empty list.
 */
package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import adblock.Priority;
import app.prefs.KeyValueStore;
import searchtasks.SearchTask;

@RunWith(RobolectricTestRunner.class)
public class SearchEngineTest {

    @Test
    public void eachEngineBuildsItsSearchAndKnowsItsResultsPage() {
        Priority host = new Priority(0);
        KeyValueStore[] engines = {new GoogleSearchEngine(host), new BingSearchEngine(host), new DuckDuckGoSearchEngine(host),
                new YahooSearchEngine(host), new AskSearchEngine(host), new YandexSearchEngine(host), new BaiduSearchEngine(host)};
        // "a b&c" encodes as a+b%26c: the space becomes + and the ampersand becomes %26, so it
        // cannot split the query string.
        String[] urls = {"https://www.google.com/search?q=a+b%26c", "https://www.bing.com/search?q=a+b%26c",
                "https://duckduckgo.com/?q=a+b%26c", "https://search.yahoo.com/search?p=a+b%26c", "https://www.ask.com/web?q=a+b%26c",
                "https://yandex.ru/search/?text=a+b%26c", "http://www.baidu.com/s?wd=a+b%26c"};
        for (int i = 0; i < engines.length; i++) {
            assertEquals(urls[i], engines[i].getSearchUrl("a b&c"));
            // Cross-check over every pair, with i the engine and j the URL: only its own URL
            // counts as a results page, and the message names the failing pair.
            for (int j = 0; j < engines.length; j++) {
                assertEquals(i + " on " + j, i == j, engines[i].isResultsUrl(urls[j]));
            }
        }
        // Ask and DuckDuckGo need the query after their address.
        assertFalse(new AskSearchEngine(host).isResultsUrl("https://x.org/?q=1&u=ask.com/web"));
        assertFalse(new DuckDuckGoSearchEngine(host).isResultsUrl("https://duckduckgo.com/about"));
    }

    @Test
    public void suggestionsComeBackForTypedText() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below for the override.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        List<String> paths = new ArrayList<>();
        server.createContext("/", exchange -> {
            // Stores the raw path and query of each request so the encoding sent over the wire can
            // be checked.
            paths.add(exchange.getRequestURI().getRawPath() + "?" + exchange.getRequestURI().getRawQuery());
            // Paths under /broken answer with HTML, and any other path with a suggestion array:
            // the typed text, then the suggestions, one of them non-ASCII to check UTF-8 decoding.
            byte[] body = (exchange.getRequestURI().getPath().startsWith("/broken") ? "<html>"
                    : "[\"cat\",[\"cat videos\",\"cat \u00e9\"]]").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Points suggestion requests at the local server; the finally block resets the override so
        // later tests are not affected.
        SearchTask.serverOverride = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            List<String> received = new ArrayList<>();
            KeyValueStore.Listener listener = (key, values) -> received.add(key + "=" + values);
            new GoogleSearchEngine(new Priority(0)).requestSuggestions("cat", listener);
            waitFor(received, 1);
            assertEquals("[cat=[cat videos, cat \u00e9]]", received.toString());
            // The Google engine asks for the firefox client format with the text as q.
            assertEquals("/complete/search?client=firefox&q=cat", paths.get(0));

            // A server that does not answer with suggestions gives none.
            SearchTask.serverOverride += "/broken";
            // The listener is still called for the broken answer, which is why a second result is
            // awaited.
            new YandexSearchEngine(new Priority(0)).requestSuggestions("cat", listener);
            waitFor(received, 2);
            assertEquals("cat=[]", received.get(1));
        } finally {
            SearchTask.serverOverride = null;
            // stop(0) closes the server without waiting for open exchanges.
            server.stop(0);
        }
    }

    static void waitFor(List<String> received, int count) throws InterruptedException {
        // Up to 1500 rounds of 10 ms, about fifteen seconds, each sleeping and then running queued
        // main-thread work, until enough results have arrived.
        for (int i = 0; i < 1500 && received.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(received.size() >= count);
    }
}
