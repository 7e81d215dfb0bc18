package app.prefs;

public interface KeyValueStore {
    boolean isResultsUrl(String key);
    void requestSuggestions(String key, Listener callback);
    String getSearchUrl(String key);

    /**
     * Receives the values found for a key, on the main thread.
     */
    interface Listener {
        void onSuggestions(String key, java.util.List<String> values);
    }
}
