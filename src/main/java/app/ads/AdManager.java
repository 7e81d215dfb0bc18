/*
 * Process-wide instance, created on the first getInstance call, holding a listener list and two
 * flags that start false.
 */
package app.ads;

import java.util.ArrayList;
import java.util.List;

public class AdManager {

    public static AdManager instance = null;
    public List<AdManagerListener> listeners = new ArrayList<>(4);
    public boolean adsEnabled = false;
    public boolean adsLoaded = false;

    // Singleton
    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void addListener(AdManagerListener listener) {
        // contains compares with equals and scans the list linearly, so adding the same listener
        // twice leaves one entry.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

}
