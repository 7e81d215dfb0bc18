package ads;

import java.lang.ref.WeakReference;

import helpers.CustomTabsConnection;

/**
 * Stand-in for an internal of the Google Mobile Ads SDK, which no served package holds: its Custom Tabs connection, which reports to a weakly held listener.
 */
public abstract class AdTabsConnection extends CustomTabsConnection {
    public WeakReference<TabsClientListener> listenerRef = new WeakReference<>(null);
}
