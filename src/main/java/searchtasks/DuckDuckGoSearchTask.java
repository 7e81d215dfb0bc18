/*
 * Gives one engine's suggestion server and path, with the encoded query as the final q parameter;
 * SearchTask joins them and reads the JSON reply.
 */
package searchtasks;

import adblock.Priority;
import app.prefs.KeyValueStore;

public class DuckDuckGoSearchTask extends SearchTask {
    public DuckDuckGoSearchTask(String query, KeyValueStore.Listener listener, Priority priority) {
        super(query, listener, priority);
    }

    @Override
    public String getServer() {
        return "https://duckduckgo.com";
    }

    @Override
    public String getPath(String encodedQuery) {
        return "/ac/?type=list&q=" + encodedQuery;
    }
}
