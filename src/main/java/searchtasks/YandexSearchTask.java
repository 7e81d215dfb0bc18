/*
 * Gives one engine's suggestion server and path, the encoded query in the part parameter;
 * SearchTask joins them into the request URL.
 */
package searchtasks;

import adblock.Priority;
import app.prefs.KeyValueStore;

public class YandexSearchTask extends SearchTask {
    public YandexSearchTask(String query, KeyValueStore.Listener listener, Priority priority) {
        super(query, listener, priority);
    }

    @Override
    public String getServer() {
        return "https://suggest.yandex.ru";
    }

    @Override
    public String getPath(String encodedQuery) {
        return "/suggest-ff.cgi?part=" + encodedQuery;
    }
}
