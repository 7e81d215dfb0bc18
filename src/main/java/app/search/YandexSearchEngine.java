/*
 * Yandex search engine: it builds the results URL for a query, recognises Yandex results pages,
 * and fetches suggestions with YandexSearchTask on the shared search executor.
 */
package app.search;

import adblock.Priority;
import app.prefs.KeyValueStore;
import concurrent.AppExecutors;
import searchtasks.YandexSearchTask;
import web.urlutil.UrlCodec;

public class YandexSearchEngine
    implements KeyValueStore
{
    public Priority priority;


    public YandexSearchEngine(Priority priority) {
        this.priority = priority;
    }


    @Override
    public boolean isResultsUrl(String url) {
        // Plain substring test, so the marker may appear anywhere in the URL.
        return url.contains("yandex.ru/search");
    }

    @Override
    public void requestSuggestions(final String query, final Listener listener) {
        new YandexSearchTask(query, listener, priority).executeOnExecutor(AppExecutors.SEARCH_EXECUTOR);
    }


    @Override
    public String getSearchUrl(String query) {
        // The query is encoded with UrlCodec.encodeUtf8Quietly and placed in the text parameter.
        return String.format("https://yandex.ru/search/?text=%s", UrlCodec.encodeUtf8Quietly(query));
    }
}
