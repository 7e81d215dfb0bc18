/*
 * Bing search engine: it builds the results URL for a query and recognises Bing results pages.
 * Suggestions are fetched with GoogleSearchTask on the shared search executor.
 */
package app.search;

import adblock.Priority;
import app.prefs.KeyValueStore;
import concurrent.AppExecutors;
import searchtasks.GoogleSearchTask;
import web.urlutil.UrlCodec;

public class BingSearchEngine
    implements KeyValueStore
{
    public Priority priority;


    public BingSearchEngine(Priority priority) {
        this.priority = priority;
    }


    @Override
    public boolean isResultsUrl(String url) {
        // Plain substring test, so the marker may appear anywhere in the URL.
        return url.contains("bing.com/search");
    }

    @Override
    public void requestSuggestions(final String query, final Listener listener) {
        new GoogleSearchTask(query, listener, priority).executeOnExecutor(AppExecutors.SEARCH_EXECUTOR);
    }


    @Override
    public String getSearchUrl(String query) {
        // The query is encoded with UrlCodec.encodeUtf8Quietly and placed in the q parameter.
        return String.format("https://www.bing.com/search?q=%s", UrlCodec.encodeUtf8Quietly(query));
    }
}
