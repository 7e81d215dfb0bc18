package searchtasks;

import android.os.AsyncTask;

import org.json.JSONArray;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import adblock.Priority;
import app.prefs.KeyValueStore;
import io.StreamUtils;
import web.urlutil.UrlCodec;

/**
 * Fetches an engine's suggestions for typed text in the background and hands them to the
 * listener on the main thread. The engines answer in the OpenSearch form ["text", ["a", "b"]].
 * A failed request gives no suggestions.
 */
public abstract class SearchTask extends AsyncTask<Void, Void, List<String>> {
    // Replaces the engines' server (scheme and host) when set, e.g. for a local test server.
    public static volatile String serverOverride;

    public String query;
    public KeyValueStore.Listener listener;

    public SearchTask(String query, KeyValueStore.Listener listener, Priority priority) {
        this.query = query;
        this.listener = listener;
    }

    /** The engine's suggestion server, scheme and host. */
    public abstract String getServer();

    /** Path and query of the request for the encoded text. */
    public abstract String getPath(String encodedQuery);

    public String getUrl() {
        String server = serverOverride != null ? serverOverride : getServer();
        return server + getPath(UrlCodec.encodeUtf8Quietly(query));
    }

    @Override
    protected List<String> doInBackground(Void... voids) {
        List<String> values = new ArrayList<>();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(getUrl()).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try (InputStream in = connection.getInputStream()) {
                JSONArray suggestions = new JSONArray(new String(StreamUtils.readBytes(in, 4096), "UTF-8")).getJSONArray(1);
                for (int i = 0; i < suggestions.length(); i++) {
                    values.add(suggestions.getString(i));
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            values.clear();
        }
        return values;
    }

    @Override
    protected void onPostExecute(List<String> values) {
        listener.onSuggestions(query, values);
    }
}
