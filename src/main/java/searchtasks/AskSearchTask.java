/*
 * Supplies one engine's suggestion server and request path; SearchTask puts them together, using
 * its server override instead when set, and fetches suggestions.
 */
package searchtasks;

import adblock.Priority;
import app.prefs.KeyValueStore;

public class AskSearchTask extends SearchTask {
    public AskSearchTask(String query, KeyValueStore.Listener listener, Priority priority) {
        super(query, listener, priority);
    }

    @Override
    public String getServer() {
        return "https://ss.ask.com";
    }

    @Override
    public String getPath(String encodedQuery) {
        return "/query?li=ff&q=" + encodedQuery;
    }
}
