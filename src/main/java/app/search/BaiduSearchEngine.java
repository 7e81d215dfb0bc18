/*
 * Baidu search engine: it builds the results URL for a query, recognises Baidu results pages, and
 * fetches suggestions with BaiduSearchTask on the shared search executor.
 */
package app.search;

import adblock.Priority;
import app.prefs.KeyValueStore;
import concurrent.AppExecutors;
import searchtasks.BaiduSearchTask;
import web.urlutil.UrlCodec;

public class BaiduSearchEngine
    implements KeyValueStore
{
    public Priority priority;


    public BaiduSearchEngine(Priority priority) {
        this.priority = priority;
    }


    @Override
    public boolean isResultsUrl(String url) {
        // Plain substring test, so the marker may appear anywhere in the URL.
        return url.contains("baidu.com/s");
    }

    @Override
    public void requestSuggestions(final String query, final Listener listener) {
        new BaiduSearchTask(query, listener, priority).executeOnExecutor(AppExecutors.SEARCH_EXECUTOR);
    }


    @Override
    public String getSearchUrl(String query) {
        // The query is encoded with UrlCodec.encodeUtf8Quietly and placed in the wd parameter.
        return String.format("http://www.baidu.com/s?wd=%s", UrlCodec.encodeUtf8Quietly(query));
    }
}
