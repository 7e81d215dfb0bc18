/*
 * Yahoo search engine: it builds the results URL for a query, recognises Yahoo results pages, and
 * fetches suggestions with YahooSearchTask on the shared search executor.
 */
package app.search;

import adblock.Priority;
import app.prefs.KeyValueStore;
import concurrent.AppExecutors;
import searchtasks.YahooSearchTask;
import web.urlutil.UrlCodec;

public class YahooSearchEngine
    implements KeyValueStore
{
    public Priority priority;


    public YahooSearchEngine(Priority priority) {
        this.priority = priority;
    }


    @Override
    public boolean isResultsUrl(String url) {
        // Plain substring test, so the marker may appear anywhere in the URL.
        return url.contains("search.yahoo.com/search");
    }

    @Override
    public void requestSuggestions(final String query, final Listener listener) {
        new YahooSearchTask(query, listener, priority).executeOnExecutor(AppExecutors.SEARCH_EXECUTOR);
    }


    @Override
    public String getSearchUrl(String query) {
        // The query is encoded with UrlCodec.encodeUtf8Quietly and placed in the p parameter.
        return String.format("https://search.yahoo.com/search?p=%s", UrlCodec.encodeUtf8Quietly(query));
    }
}
