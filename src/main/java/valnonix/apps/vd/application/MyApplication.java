/*
 * Application entry point that publishes a static instance and runs startup in a fixed order
 * inside onCreate. That order is database writer configuration, foreground tracking, WebView and
 * PIN-lock setup, a background init thread, then service start. Foreground and background
 * callbacks update inForeground and notify the download service. The first foreground also sends a
 * one-time app-start event.
 */
package valnonix.apps.vd.application;

import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.webkit.CookieSyncManager;

import androidx.annotation.NonNull;

import app.download.service.DownloadServiceController;
import appbase.BaseApplication;
import appconfig.AppDefaults;
import appconfig.StartupCallback;
import appinit.AppInitializer;
import applifecycle.AppLifecycle;
import app.lifecycle2.AppLifecycleCallbacks;
import db.dao.AppDatabaseHelper;
import persistence.DatabaseWriter;
import download.WebViewSetup;
import foreground.ForegroundTracker;
import lock.PinLockHelper;
import logging.Logger2;
import media.MediaScanner;
import services.ServiceInitializer;
import startup.BackgroundInit;

public class MyApplication extends BaseApplication
		implements AppLifecycleCallbacks {

	/**
	 * Set in the constructor, so getInstance works before onCreate runs. It is null only if no
	 * instance has been constructed, in which case getInstance throws.
	 */
	public static MyApplication instance = null;

	public ForegroundTracker foregroundTracker;
	public MediaScanner mediaScanner;
	public boolean initialized = false;
	public boolean inForeground = true;
	public boolean started = false;

	public MyApplication() {
		instance = this;
	}

	@NonNull
	public static SQLiteDatabase getDatabase() {
		AppDatabaseHelper dbHelper = AppDatabaseHelper.getInstance();
		return dbHelper.getWritableDatabase();
	}

	@NonNull
	public static MyApplication getInstance() {
		if (instance != null) {
			return instance;
		}
		throw new RuntimeException("Application instance is null");
	}

	@Override
	public void onAppForeground() {
		Logger2.log("MyApplication", "### ENTERING FOREGROUND ###");
		AppLifecycle.onForeground(this);
		// The initialized flag makes the app-start event go out on the first foreground only. The
		// foreground event is sent on every entry.
		if (!this.initialized) {
			new DownloadServiceController().sendAppStartEvent();
			this.initialized = true;
		}
		new DownloadServiceController().sendForegroundEvent();
		this.inForeground = true;
	}

	@Override
	public void onAppBackground() {
		Logger2.log("MyApplication", "### ENTERING BACKGROUND ###");
		AppLifecycle.onBackground(this);
		this.inForeground = false;
	}

	@NonNull
	public MediaScanner getMediaScanner() {
		// Created on first use with an empty ScanCallback listener, then reused for later calls.
		if (this.mediaScanner == null) {
			this.mediaScanner = new MediaScanner(this, new NoopListener());
		}

		return this.mediaScanner;
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		WebViewSetup.refresh();
	}

	@Override
	public void onCreate() {
		if (MyApplication.instance == null) {
			MyApplication.instance = this;
		}

		super.onCreate();

		// Turns off HTTP keep-alive for java.net connections across the whole process.
		System.setProperty("http.keepAlive", "false");

		// Before Lollipop, CookieSyncManager has to exist before WebView cookies are used.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.createInstance(this);
		}

		AppInitializer.init(this, "VD_");

		DatabaseWriter.configure(AppDefaults.DATABASE_CONFIG);
		this.foregroundTracker = new ForegroundTracker();
		// Registration hands this application to the tracker. onAppForeground and onAppBackground
		// are the AppLifecycleCallbacks the tracker can drive.
		this.foregroundTracker.register(this);
		this.inForeground = true;
		this.started = false;

		WebViewSetup.setup();
		PinLockHelper.enablePinLock();
		// BackgroundInit runs on a new thread alongside the rest of startup. Nothing here waits
		// for it to finish.
		new Thread(BackgroundInit::run).start();

		ServiceInitializer.start(this, new StartupCallback(this));
	}

	public static class NoopListener implements MediaScanner.ScanCallback {
		public NoopListener() {
		}
	}
}
