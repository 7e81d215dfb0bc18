/*
 * Decides when to show a passcode lock screen by combining app foreground and background events
 * with activity start and stop events. Storing a passcode registers this object with the
 * foreground tracker. Each background event then records the last active time, and each foreground
 * event starts the lock activity if either preference flag is set or the time since then exceeds a
 * stored timeout. The activity callbacks keep lockShown, lockScreenState and lastActivityClass
 * current. That lets the timeout check be skipped while a lock in mode 4 is already showing, and
 * lets excluded activities neither trigger the lock nor refresh the timestamp.
 */
package passcode;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import java.util.HashSet;
import java.util.Objects;

import app.lifecycle2.ActivityLifecycleCallbacks;
import app.ui.pinlock.PinLockActivity;
import app.lifecycle2.AppLifecycleCallbacks;
import filejob.LockController;
import foreground.ForegroundTracker;

public class PasscodeLockManager implements AppLifecycleCallbacks, ActivityLifecycleCallbacks, LockController {

    public static PasscodeLockManager instance;

    /**
     * Holds class names for which the timeout neither locks nor updates the last active time. It
     * starts empty.
     */
    public java.util.Set<String> excludedClassNames;
    public Application application;
    public ForegroundTracker registry;
    public boolean lockShown = false;
    public SharedPreferences preferences;
    public Class<?> lockActivityClass;
    public int lockScreenState;
    public Class<?> lastActivityClass;

    public PasscodeLockManager(Application application, Class<?> lockActivityClass, ForegroundTracker registry) {
        this.application = application;
        this.lockActivityClass = lockActivityClass;
        this.excludedClassNames = new HashSet<>();
        this.registry = registry;
        preferences = PreferenceManager.getDefaultSharedPreferences(application);
        // Sets lockShown to false and lockScreenState to 4 before any activity event arrives.
        resetLockState();
    }

    public boolean setPasscode(String passcode) {
        if (passcode == null) {
            preferences.edit().remove("PASSCODE").apply();
            unregister();
        } else {
            preferences.edit().putString("PASSCODE", passcode).apply();
            // Throws NullPointerException when the constructor received a null tracker.
            Objects.requireNonNull(registry);
            // Listen for app foreground/background changes while a passcode is set
            ForegroundTracker.Registry listeners = ForegroundTracker.registry;
            // The contains check keeps repeated setPasscode calls from adding this listener twice.
            if (!listeners.listeners.contains(this)) {
                listeners.listeners.add(this);
            }
        }
        return true;
    }

    public boolean checkPasscode(String passcode) {
        String savedPasscode = preferences.getString("PASSCODE", "");
        // A null argument never matches, because equals(null) returns false.
        return savedPasscode.equals(passcode);
    }

    public void unregister() {
        Objects.requireNonNull(registry);
        ForegroundTracker.registry.listeners.remove(this);
    }

    public boolean hasPasscode() {
        return preferences.contains("PASSCODE");

    }

    @Override
    public void onAppForeground() {
        boolean lockScreen = preferences.getBoolean("PIN_CHALLENGE_CANCELLED_PREFERENCE_KEY", false)
                || preferences.getBoolean("PIN_VERIFY_PIN_ON_START_PREFERENCE_KEY", false);

        if (!lockScreen) {
            if ((!lockShown || lockScreenState != 4)
                    && !isExcluded(lastActivityClass)
                    && hasPasscode()) {
                long lastActiveMillis = this.preferences.getLong("LAST_ACTIVE_MILLIS", 0);
                long elapsedMillis = System.currentTimeMillis() - lastActiveMillis;
                long timeoutMillis = this.preferences.getLong("TIMEOUT_MILLIS_PREFERENCE_KEY",
                        DateUtils.SECOND_IN_MILLIS * 10);
                // A missing timestamp of 0 always locks. Otherwise, with the default 10-second
                // timeout, a last activity 15000 ms ago gives 15000 > 10000 and locks, while one
                // 8000 ms ago does not.
                lockScreen = lastActiveMillis <= 0 || elapsedMillis > timeoutMillis;
            }
        }

        if (lockScreen) {
            Intent intent = new Intent(application, lockActivityClass);
            intent.putExtra("type", 4);
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from the
            // Application context rather than from an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            application.startActivity(intent);
        } else {
            // Refreshing the timestamp here restarts the timeout window whenever the app returns
            // without locking.
            if (!lockShown && !isExcluded(lastActivityClass)) {
                preferences.edit().putLong("LAST_ACTIVE_MILLIS", System.currentTimeMillis()).apply();
            }
        }
    }

    @Override
    public void onAppBackground() {
        if (!lockShown && !isExcluded(lastActivityClass)) {
            preferences.edit().putLong("LAST_ACTIVE_MILLIS", System.currentTimeMillis()).apply();
        }
    }

    public final void resetLockState() {
        lockShown = false;
        lockScreenState = 4;
    }

    public boolean isExcluded(Class<?> clazz) {
        return clazz != null && excludedClassNames.contains(clazz.getName());
    }

    @Override
    public void onActivityCreated(Activity activity) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (activity instanceof PinLockActivity) {
            lockShown = true;
            // Records the lock activity's mode so that onAppForeground can compare it with 4.
            lockScreenState = ((PinLockActivity) activity).mode;

        } else {
            resetLockState();
            // Any other activity starting clears the lock flags, and its class decides exclusion
            // at the next foreground or background event.
            lastActivityClass = activity.getClass();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity instanceof PinLockActivity) {
            // Once the lock activity stops, the next foreground event runs the timeout check
            // again.
            resetLockState();
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

}
