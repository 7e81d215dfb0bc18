/*
 * Ask search engine: it builds the results URL for a query, recognises Ask results pages, and
 * fetches suggestions with AskSearchTask on the shared search executor at the stored priority.
 */
package app.search;

import adblock.Priority;
import app.prefs.KeyValueStore;
import concurrent.AppExecutors;
import searchtasks.AskSearchTask;
import web.urlutil.UrlCodec;

public class AskSearchEngine
    implements KeyValueStore
{
    public Priority priority;


    public AskSearchEngine(Priority priority) {
        this.priority = priority;
    }


    @Override
    public boolean isResultsUrl(String url) {
        // A URL counts only when "q=" occurs after the "ask.com/web" marker; the second indexOf
        // starts just past the marker, 11 characters on.
        int i = url.indexOf("ask.com/web");
        if (i != -1) {
            i = url.indexOf("q=", i + "ask.com/web".length());
            if (i != -1) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void requestSuggestions(final String query, final Listener listener) {
        // Each call starts a separate task, and nothing here cancels earlier ones.
        new AskSearchTask(query, listener, priority).executeOnExecutor(AppExecutors.SEARCH_EXECUTOR);
    }


    @Override
    public String getSearchUrl(String query) {
        // The query is encoded with UrlCodec.encodeUtf8Quietly and placed in the q parameter.
        return String.format("https://www.ask.com/web?q=%s", UrlCodec.encodeUtf8Quietly(query));
    }
}
