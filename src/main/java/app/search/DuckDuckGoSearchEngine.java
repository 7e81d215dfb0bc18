/*
 * DuckDuckGo search engine: it builds the results URL for a query, recognises DuckDuckGo results
 * pages, and fetches suggestions with DuckDuckGoSearchTask on the shared search executor at the
 * stored priority.
 */
package app.search;

import adblock.Priority;
import app.prefs.KeyValueStore;
import concurrent.AppExecutors;
import searchtasks.DuckDuckGoSearchTask;
import web.urlutil.UrlCodec;

public class DuckDuckGoSearchEngine
    implements KeyValueStore
{
    public Priority priority;


    public DuckDuckGoSearchEngine(Priority priority) {
        this.priority = priority;
    }


    @Override
    public boolean isResultsUrl(String url) {
        // A URL counts only when "q=" occurs after the "duckduckgo.com" marker. The second indexOf
        // starts 14 characters on, just past the marker, so "q=" may be anywhere later in the URL.
        int i = url.indexOf("duckduckgo.com");
        if (i != -1) {
            i = url.indexOf("q=", i + "duckduckgo.com".length());
            if (i != -1) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void requestSuggestions(final String query, final Listener listener) {
        new DuckDuckGoSearchTask(query, listener, priority).executeOnExecutor(AppExecutors.SEARCH_EXECUTOR);
    }


    @Override
    public String getSearchUrl(String query) {
        // The query is encoded with UrlCodec.encodeUtf8Quietly and placed in the q parameter.
        return String.format("https://duckduckgo.com/?q=%s", UrlCodec.encodeUtf8Quietly(query));
    }
}
