/*
 * Gives one engine's suggestion server and path, ending in the encoded query as q; SearchTask
 * swaps in its server override when one is set.
 */
package searchtasks;

import adblock.Priority;
import app.prefs.KeyValueStore;

public class GoogleSearchTask extends SearchTask {
    public GoogleSearchTask(String query, KeyValueStore.Listener listener, Priority priority) {
        super(query, listener, priority);
    }

    @Override
    public String getServer() {
        return "https://suggestqueries.google.com";
    }

    @Override
    public String getPath(String encodedQuery) {
        return "/complete/search?client=firefox&q=" + encodedQuery;
    }
}
