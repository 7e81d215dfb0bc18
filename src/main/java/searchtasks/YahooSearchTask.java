/*
 * Gives one engine's suggestion server and path; the encoded query fills the final command
 * parameter, and SearchTask requests and parses the result.
 */
package searchtasks;

import adblock.Priority;
import app.prefs.KeyValueStore;

public class YahooSearchTask extends SearchTask {
    public YahooSearchTask(String query, KeyValueStore.Listener listener, Priority priority) {
        super(query, listener, priority);
    }

    @Override
    public String getServer() {
        return "https://ff.search.yahoo.com";
    }

    @Override
    public String getPath(String encodedQuery) {
        return "/gossip?output=fxjson&command=" + encodedQuery;
    }
}
