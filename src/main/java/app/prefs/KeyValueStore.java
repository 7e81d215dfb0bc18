package app.prefs;

public interface KeyValueStore {
    boolean isEnabled(String key);
    void register(String key, Listener callback);
    String getValue(String key);

    /**
     * Receives the values found for a key, on the main thread.
     */
    interface Listener {
        void onValues(String key, java.util.List<String> values);
    }
}
