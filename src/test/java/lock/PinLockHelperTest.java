/*
 * Runs the app with the PIN lock on and PIN "1234" stored, then checks how the passcode lock
 * manager decides when to show the unlock screen. The lock state is static, so the LockedApp setup
 * and tearDown both call PinEnterActivityTest.reset. lockStarted reads the activities started
 * since its last call. Together these let each step of a test check only the starts that step
 * caused.
 */
package lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import app.pinlock.PinLockSettings;
import appcontext.AdBlockPrefsHolder;
import foreground.ForegroundTracker;
import passcode.PasscodeLockManager;
import passlock.LockHolder;
import valnonix.apps.vd.activity.ExternalDownloadActivity;
import valnonix.apps.vd.activity.MasterActivity;
import valnonix.apps.vd.activity.PinEnterActivity;
import valnonix.apps.vd.activity.PinEnterActivityTest;
import valnonix.apps.vd.application.MyApplication;

/**
 * Every test here starts from LockedApp, so the lock is installed while the application is
 * created.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PinLockHelperTest.LockedApp.class)
public class PinLockHelperTest {

    // The app as it starts with the lock switched on and a PIN stored.
    public static class LockedApp extends MyApplication {
        @Override
        public void onCreate() {
            // The lock switch and the PIN are committed before super.onCreate, so the app's own
            // startup already sees the lock enabled with a PIN.
            AdBlockPrefsHolder.init(this);
            PinEnterActivityTest.reset();
            PinLockSettings.settings.prefs.edit().putBoolean("pinLockEnabled", true).commit();
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("PASSCODE", "1234").commit();
            super.onCreate();
        }
    }

    @After
    public void tearDown() {
        // Clears the static lock state so later test classes do not start locked.
        PinEnterActivityTest.reset();
    }

    // Whether the unlock screen was started since the last call.
    private static boolean lockStarted() {
        ShadowApplication shadow = shadowOf(RuntimeEnvironment.getApplication());
        boolean started = false;
        for (Intent intent; (intent = shadow.getNextStartedActivity()) != null; ) {
            started |= PinEnterActivity.class.getName().equals(intent.getComponent().getClassName())
                    && intent.getIntExtra("type", -1) == 4;
        }
        return started;
    }

    @Test
    public void lockIsInstalledAtStartAndShowsOnReturnAfterTheTimeout() {
        assertTrue(PinLockHelper.isPinLocked());
        PasscodeLockManager manager = (PasscodeLockManager) LockHolder.current;
        assertTrue(ForegroundTracker.registry.listeners.contains(manager));
        // The manager's timeout is 10000 ms; the steps below rely on this number.
        assertEquals(10000, manager.preferences.getLong("TIMEOUT_MILLIS_PREFERENCE_KEY", 0));

        ActivityController<MasterActivity> main = Robolectric.buildActivity(MasterActivity.class).setup();
        // No time of last use yet: the first start locks.
        assertTrue(lockStarted());
        // A stop and restart right away stays within the 10 s timeout, so no lock.
        main.pause().stop();
        main.restart().resume();
        assertFalse(lockStarted());

        main.pause().stop();
        long lastActive = manager.preferences.getLong("LAST_ACTIVE_MILLIS", 0);
        // Moving the last-active time 11000 ms back puts it past the 10000 ms timeout, so the next
        // resume locks.
        manager.preferences.edit().putLong("LAST_ACTIVE_MILLIS", lastActive - 11000).commit();
        main.restart().resume();
        assertTrue(lockStarted());
    }

    @Test
    public void foregroundRules() {
        PasscodeLockManager manager = (PasscodeLockManager) LockHolder.current;
        // A last-active time of 1 is long past any timeout, so an unlock would be due at the next
        // foreground.
        manager.preferences.edit().putLong("LAST_ACTIVE_MILLIS", 1).commit();
        // An excluded screen in front neither locks nor counts as use.
        manager.onActivityStarted(Robolectric.buildActivity(ExternalDownloadActivity.class).get());
        manager.onAppForeground();
        manager.onAppBackground();
        assertFalse(lockStarted());
        // LAST_ACTIVE_MILLIS is still 1: with the excluded screen in front, going to the
        // background did not record use.
        assertEquals(1, manager.preferences.getLong("LAST_ACTIVE_MILLIS", 0));

        // An unlock screen already up gets no second one.
        PinEnterActivity shown = Robolectric.buildActivity(PinEnterActivity.class).get();
        manager.onActivityStarted(shown);
        manager.onAppForeground();
        assertFalse(lockStarted());

        // Back on the unlock screen locks again at once, however short the time away.
        manager.onActivityStopped(shown);
        manager.onActivityStarted(Robolectric.buildActivity(MasterActivity.class).get());
        // Last activity is now, well inside the timeout. The cancelled-challenge flag alone forces
        // the lock.
        manager.preferences.edit().putLong("LAST_ACTIVE_MILLIS", System.currentTimeMillis())
                .putBoolean("PIN_CHALLENGE_CANCELLED_PREFERENCE_KEY", true).commit();
        manager.onAppForeground();
        assertTrue(lockStarted());

        // Without a PIN the lock stops listening.
        manager.setPasscode(null);
        assertFalse(ForegroundTracker.registry.listeners.contains(manager));
    }
}
