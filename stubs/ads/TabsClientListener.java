package ads;

import androidx.browser.customtabs.CustomTabsClient;

/**
 * Stand-in for an internal of the Google Mobile Ads SDK, which no served package holds: told when a Custom Tabs service connects.
 */
public interface TabsClientListener {
    void onClientConnected(CustomTabsClient client);
}
