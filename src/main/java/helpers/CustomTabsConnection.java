/*
 * Passes a connected custom tabs client on to a listener that an AdTabsConnection holds behind a
 * reference. The method is final, so subclasses cannot change how the client is delivered.
 */
package helpers;

import android.content.ComponentName;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;

import ads.AdTabsConnection;
import ads.TabsClientListener;

public abstract class CustomTabsConnection extends CustomTabsServiceConnection {

	@Override
	public final void onCustomTabsServiceConnected(@NonNull ComponentName componentName, @NonNull CustomTabsClient client) {
		// Any subclass that is not AdTabsConnection fails here with ClassCastException. When the
		// reference returns null, the client is dropped without notice.
		TabsClientListener listener = ((AdTabsConnection) this).listenerRef.get();
		if (listener != null) {
			listener.onClientConnected(client);
		}
	}
}
