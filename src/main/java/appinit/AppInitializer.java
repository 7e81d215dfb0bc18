package appinit;

import android.app.Application;
import android.content.Context;

import appcontext.AdBlockPrefsHolder;
import logging.Logger2;

/**
 * The first app-wide set-up: the shared context and preferences, and the log tag prefix.
 */
public final class AppInitializer {

	private AppInitializer() {
	}

	public static void init(Context context, String tagPrefix) {
		Logger2.TAG = tagPrefix;
		AdBlockPrefsHolder.init((Application) context.getApplicationContext());
	}
}
