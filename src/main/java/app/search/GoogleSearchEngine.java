/*
 * Google search engine: it builds the results URL for a query, recognises Google results pages,
 * and fetches suggestions with GoogleSearchTask on the shared search executor.
 */
package app.search;

import adblock.Priority;
import app.prefs.KeyValueStore;
import concurrent.AppExecutors;
import searchtasks.GoogleSearchTask;
import web.urlutil.UrlCodec;

public class GoogleSearchEngine
    implements KeyValueStore
{
    public Priority priority;


    public GoogleSearchEngine(Priority priority) {
        this.priority = priority;
    }


    @Override
    public boolean isResultsUrl(String url) {
        // Plain substring test, so the marker may appear anywhere in the URL.
        return url.contains("google.com/search");
    }

    @Override
    public void requestSuggestions(final String query, final Listener listener) {
        new GoogleSearchTask(query, listener, priority).executeOnExecutor(AppExecutors.SEARCH_EXECUTOR);
    }


    @Override
    public String getSearchUrl(String query) {
        // The query is encoded with UrlCodec.encodeUtf8Quietly and placed in the q parameter.
        return String.format("https://www.google.com/search?q=%s", UrlCodec.encodeUtf8Quietly(query));
    }
}
