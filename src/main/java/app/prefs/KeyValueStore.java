package app.prefs;

public interface KeyValueStore {
    boolean isEnabled(String key);
    void register(String key, Listener callback);
    String getValue(String key);

    /**
     * This listener type has no methods, so register only hands over an object.
     */
    interface Listener {}
}
