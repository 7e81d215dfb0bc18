package passlock;

import filejob.LockController;

/**
 * Holds the installed lock. PinLockHelper.installPinLock sets current; until then no lock is
 * active.
 */
public class LockHolder {

	public static LockController current;

	private static final LockHolder instance = new LockHolder();

	public static LockHolder getInstance() {
		return instance;
	}

	public boolean isActive() {
		return current != null;
	}
}
