/*
 * Gives one engine's suggestion server and path; the already encoded query goes last, in the wd
 * parameter, and SearchTask builds and runs the request.
 */
package searchtasks;

import adblock.Priority;
import app.prefs.KeyValueStore;

public class BaiduSearchTask extends SearchTask {
    public BaiduSearchTask(String query, KeyValueStore.Listener listener, Priority priority) {
        super(query, listener, priority);
    }

    @Override
    public String getServer() {
        return "https://suggestion.baidu.com";
    }

    @Override
    public String getPath(String encodedQuery) {
        return "/su?action=opensearch&ie=utf-8&wd=" + encodedQuery;
    }
}
