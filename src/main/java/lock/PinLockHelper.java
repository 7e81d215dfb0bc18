/*
 * Installs and configures the app's PIN lock. enablePinLock checks the setting, has installPinLock
 * put one shared PasscodeLockManager in place as the current lock and as a foreground listener,
 * then writes its logo, forgot-link and timeout preferences. isPinLocked reports whether that lock
 * is active and has a passcode, which MediaScanner uses to hold back media scans.
 */
package lock;

import java.util.Objects;

import app.pinlock.PinLockSettings;
import filejob.LockController;
import foreground.ForegroundTracker;
import valnonix.apps.vd.activity.ExternalDownloadActivity;
import valnonix.apps.vd.activity.PinEnterActivity;
import valnonix.apps.vd.application.MyApplication;
import passcode.PasscodeLockManager;
import passlock.LockHolder;

public class PinLockHelper {

	public static void installPinLock(LockHolder manager) {
		ForegroundTracker foregroundTracker = MyApplication.getInstance().foregroundTracker;
		MyApplication application = MyApplication.getInstance();
		Objects.requireNonNull(manager);
		LockController current = LockHolder.current;
		// A previous lock is unregistered before being replaced; the cast means any current lock
		// that is not a PasscodeLockManager throws ClassCastException here.
		if (current != null) {
			((PasscodeLockManager) current).unregister();
		}
		// The manager is built once and the same instance is reused on later installs.
		if (PasscodeLockManager.instance == null) {
			PasscodeLockManager.instance = new PasscodeLockManager(application, PinEnterActivity.class, foregroundTracker);
		}
		PasscodeLockManager lockManager = PasscodeLockManager.instance;
		LockHolder.current = lockManager;
		Objects.requireNonNull(lockManager.registry);
		ForegroundTracker.Registry registry = ForegroundTracker.registry;
		// The contains check keeps repeated installs from adding the same manager to the
		// foreground listeners twice.
		if (!registry.listeners.contains(lockManager)) {
			registry.listeners.add(lockManager);
		}
	}

	public static void enablePinLock() {
		if (!PinLockSettings.isEnabled()) {
			return;
		}

		LockHolder manager = LockHolder.getInstance();
		// An already active lock is left as it is, so its preferences are not rewritten.
		if (manager.isActive()) {
			return;
		}

		installPinLock(manager);
		final PasscodeLockManager lockManager = (PasscodeLockManager) LockHolder.current;
		lockManager.preferences.edit().putInt("LOGO_ID_PREFERENCE_KEY", -1).apply();
		lockManager.preferences.edit().putBoolean("SHOW_FORGOT_PREFERENCE_KEY", true).apply();
		// The setting holds seconds and is converted to milliseconds, e.g. 30 becomes 30000.
		long timeoutMillis = PinLockSettings.settings.getInt("pinLockTimeout", PinLockSettings.defaultTimeout) * 1000;
		lockManager.preferences.edit().putLong("TIMEOUT_MILLIS_PREFERENCE_KEY", timeoutMillis).apply();
		lockManager.excludedClassNames.add(ExternalDownloadActivity.class.getName());
	}

	public static boolean isPinLocked() {
		LockHolder manager = LockHolder.getInstance();
		// The && short-circuits, so the cast to PasscodeLockManager happens only when the holder
		// reports an active lock.
		return manager.isActive() && ((PasscodeLockManager) LockHolder.current).hasPasscode();
	}
}
