package applifecycle;

import android.content.Context;

import app.lifecycle2.AppLifecycleCallbacks;
import foreground.ForegroundTracker;

/**
 * Hands the app's foreground and background transitions on to the registered listeners (the PIN
 * lock among them).
 */
public final class AppLifecycle {

	private AppLifecycle() {
	}

	public static void onForeground(Context context) {
		for (AppLifecycleCallbacks listener : ForegroundTracker.listeners()) {
			listener.onAppForeground();
		}
	}

	public static void onBackground(Context context) {
		for (AppLifecycleCallbacks listener : ForegroundTracker.listeners()) {
			listener.onAppBackground();
		}
	}
}
