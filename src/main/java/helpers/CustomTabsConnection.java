package helpers;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

import androidx.annotation.NonNull;

import ads.AdTabsConnection;
import ads.TabsClientListener;
import customtabs.TabsService;

public abstract class CustomTabsConnection implements ServiceConnection {

	@Override
	public final void onServiceConnected(@NonNull ComponentName componentName, IBinder iBinder) {
		TabsService service = null;
		if (iBinder != null) {
			// A binder from the same process yields the local interface, which is used directly;
			// otherwise it is wrapped in a remote proxy. A null binder gives a client with a null
			// service.
			IInterface queryLocalInterface = iBinder.queryLocalInterface("android.support.customtabs.ICustomTabsService");
			if (queryLocalInterface == null || !(queryLocalInterface instanceof TabsService)) {
				service = new TabsService.BinderStub.RemoteProxy(iBinder);
			} else {
				service = (TabsService) queryLocalInterface;
			}
		}
		TabsClient client = new TabsClient(service, componentName) {};
		// Every subclass must be an AdTabsConnection; if the listener reference is empty, the
		// connection goes unreported.
		TabsClientListener listener = ((AdTabsConnection) this).listenerRef.get();
		if (listener != null) {
			listener.onClientConnected(client);
		}
	}
}
