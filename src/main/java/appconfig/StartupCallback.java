package appconfig;

import java.util.ArrayList;

import app.ads.AdManager;
import app.ads.AdManagerListener;
import services.ServiceInitializer;
import settings.AppPreferences;
import valnonix.apps.vd.application.MyApplication;

/**
 * Told when the ads SDK is ready: the ads are marked loaded and the lists are told to make room
 * for them.
 */
public class StartupCallback implements ServiceInitializer.InitListener {

	public StartupCallback(MyApplication application) {
	}

	@Override
	public void onInitialized() {
		AdManager manager = AdManager.getInstance();
		manager.adsEnabled = AppPreferences.isAdsEnabled();
		manager.adsLoaded = true;
		for (AdManagerListener listener : new ArrayList<>(manager.listeners)) {
			listener.onAdsChanged();
		}
	}
}
