/*
 * These Robolectric tests drive the PIN screen through its keypad buttons and dialogs, then check
 * the lock's state in PasscodeLockManager, LockHolder and PinLockSettings after each step. reset()
 * runs before and after every test, because that state is held in statics and preferences that a
 * later test would otherwise inherit. press() and clickOk() advance the main looper after
 * clicking, so delayed submits and dialog handlers have run before anything is asserted. The tests
 * cover creating, confirming, changing and turning off a PIN, unlocking with a wrong and a right
 * PIN, leaving by back, and setting and answering the recovery question.
 */
package valnonix.apps.vd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.pinlock.PinLockSettings;
import foreground.ForegroundTracker;
import lock.PinLockHelper;
import passcode.PasscodeLockManager;
import passlock.LockHolder;
import valnonix.apps.vd.R;

@RunWith(RobolectricTestRunner.class)
public class PinEnterActivityTest {

    /**
     * The Robolectric application, used to build intents and to read the expected strings.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clearing here as well as in tearDown means a test starts without a PIN even when the
        // previous test left one set.
        reset();
    }

    @After
    public void tearDown() {
        reset();
    }

    // The lock's statics outlive the application of one test.
    public static void reset() {
        // A manager exists only once a lock was installed; its stored passcode and its foreground
        // listener are removed before the static is dropped.
        PasscodeLockManager manager = PasscodeLockManager.instance;
        if (manager != null) {
            // commit() writes synchronously, so the clear is complete before the next test reads
            // these preferences.
            manager.preferences.edit().clear().commit();
            // Without this, the tracker would keep calling a manager from an earlier test.
            ForegroundTracker.registry.listeners.remove(manager);
        }
        PasscodeLockManager.instance = null;
        LockHolder.current = null;
        // The PinLockSettings preferences are cleared even when no manager was ever created.
        PinLockSettings.settings.prefs.edit().clear().commit();
    }

    private PinEnterActivity launch(int type) {
        // The type picks the screen's mode: these tests use 0 to create a PIN and 4 to unlock;
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(PinEnterActivity.class, PinEnterActivity.createIntent(app, type)).setup().get();
    }

    // The way the main screen opens the PIN screens: its menu.
    private static PinEnterActivity fromMenu(MasterActivity main, int item) {
        // The click makes the main screen queue intents, which Robolectric records but does not
        // start.
        shadowOf(main).clickMenuItem(item);
        Intent intent;
        // Intents for other activities can come first, so the queue is drained until one targets
        // PinEnterActivity; the loop needs such an intent to be queued.
        do {
            intent = shadowOf(main).getNextStartedActivity();
        } while (!PinEnterActivity.class.getName().equals(intent.getComponent().getClassName()));
        // The recorded intent is started here by hand, so the screen sees the same extras the menu
        // gave it.
        return Robolectric.buildActivity(PinEnterActivity.class, intent).setup().get();
    }

    private static void press(Activity activity, String keys) {
        for (char key : keys.toCharArray()) {
            // 'c' maps to the clear button and any other character to its digit, so "12c" clicks
            // pin_code_button_1, pin_code_button_2 and pin_code_button_clear.
            String name = key == 'c' ? "clear" : String.valueOf(key);
            // Buttons are looked up by their id names, so one loop covers all of them.
            activity.findViewById(activity.getResources().getIdentifier("pin_code_button_" + name, "id", activity.getPackageName())).performClick();
        }
        // The PIN is submitted 100 ms after its last digit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void clickOk(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs what the button posted, such as setting an error, dismissing the dialog or
        // starting the next screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void setsChangesAndTurnsOffThePin() {
        // The test starts with no PIN lock installed.
        assertFalse(PinLockHelper.isPinLocked());
        ActivityController<MasterActivity> controller = Robolectric.buildActivity(MasterActivity.class).setup();
        MasterActivity main = controller.get();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // without a PIN there is none to change
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(toolbar.getMenu().findItem(R.id.pinLockChangeMenuItem));
        PinEnterActivity create = fromMenu(main, R.id.pinLockMenuItem);
        // A new PIN shows the create prompt, and the forgot button stays hidden because no
        // recovery question is set.
        assertEquals(app.getString(R.string.pinLockPinCodeCreate), create.stepText.getText().toString());
        assertEquals(View.INVISIBLE, create.keyboard.forgotButton.getVisibility());
        // Clear removes the last digit: "1", "2", clear leaves "1".
        press(create, "12c");
        assertEquals("1", create.enteredPin);
        // The fourth digit completes "1234" and moves the screen to mode 3, which asks for
        // confirmation.
        press(create, "234");
        assertEquals(3, create.mode);
        assertEquals(app.getString(R.string.pinLockPinCodeEnableConfirm), create.stepText.getText().toString());
        // A confirmation that does not match returns to mode 0, so the PIN has to be chosen again.
        press(create, "9999");
        assertEquals(0, create.mode);
        // The PIN is entered again, then confirmed.
        press(create, "1234");
        press(create, "1234");
        // A confirmed PIN installs a PasscodeLockManager, turns the setting on and registers the
        // manager with the foreground tracker.
        PasscodeLockManager manager = (PasscodeLockManager) LockHolder.current;
        assertTrue(manager.checkPasscode("1234"));
        assertTrue(PinLockSettings.isEnabled());
        assertTrue(ForegroundTracker.registry.listeners.contains(manager));
        // Skipping the recovery question closes the screen as well.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(create.isFinishing());
        // The change item is looked for again only after the main screen has been paused and
        // resumed.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(toolbar.getMenu().findItem(R.id.pinLockChangeMenuItem));

        // Changing asks for the current PIN first; once it matches, the screen is in mode 0 and
        // takes the new PIN twice.
        PinEnterActivity change = fromMenu(main, R.id.pinLockChangeMenuItem);
        press(change, "1234");
        assertEquals(0, change.mode);
        press(change, "5678");
        press(change, "5678");
        assertTrue(manager.checkPasscode("5678"));

        // With a PIN set, the same menu item opens mode 1, which turns the lock off: the old PIN
        // 1234 is refused and the current 5678 closes the screen.
        PinEnterActivity off = fromMenu(main, R.id.pinLockMenuItem);
        assertEquals(1, off.mode);
        press(off, "1234");
        assertFalse(off.isFinishing());
        press(off, "5678");
        assertTrue(off.isFinishing());
        // Turning the lock off removes it, clears the setting and unregisters the manager.
        assertFalse(PinLockHelper.isPinLocked());
        assertFalse(PinLockSettings.isEnabled());
        assertFalse(ForegroundTracker.registry.listeners.contains(manager));
    }

    @Test
    public void unlocksWithTheRightPinOnlyAndBackLeavesTheApp() {
        // The lock is installed directly, without going through the create screen.
        PinLockHelper.installPinLock(LockHolder.getInstance());
        PasscodeLockManager manager = (PasscodeLockManager) LockHolder.current;
        manager.setPasscode("1234");
        PinEnterActivity lock = launch(4);
        assertEquals(app.getString(R.string.pinLockPinCodeUnlock), lock.stepText.getText().toString());
        // A wrong PIN empties the entry, resets the first dot to its inactive drawable and
        // animates the keyboard; failedAttempts then reads 2 after this single wrong entry.
        press(lock, "4321");
        assertEquals("", lock.enteredPin);
        assertSame(lock.pinDots.inactiveDotDrawable, lock.pinDots.dotViews.get(0).getDrawable());
        assertFalse(shadowOf(lock.keyboard).getAnimations().isEmpty());
        assertEquals(2, lock.failedAttempts);
        assertFalse(lock.isFinishing());
        // The right PIN finishes the screen with RESULT_OK.
        press(lock, "1234");
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());

        PinEnterActivity again = launch(4);
        // Back on a fresh unlock screen finishes it and records the cancellation in the manager's
        // preferences.
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertTrue(manager.preferences.getBoolean("PIN_CHALLENGE_CANCELLED_PREFERENCE_KEY", false));
    }

    @Test
    public void setsTheRecoveryQuestionAndRecoversAForgottenPin() {
        // A confirmed PIN opens the recovery-question dialog instead of finishing at once.
        PinEnterActivity create = launch(0);
        press(create, "1234");
        press(create, "1234");
        AlertDialog setup = (AlertDialog) ShadowDialog.getLatestDialog();
        TextInputLayout setupLayout = setup.findViewById(R.id.recoveryAnswerLayout);
        // OK with an empty answer keeps the dialog open and shows an error on the answer field.
        clickOk(setup);
        assertEquals(app.getString(R.string.pinLockRecoveryQuestionDialogNoAnswerErrorMsg), setupLayout.getError().toString());
        ((Spinner) setup.findViewById(R.id.recoveryQuestionSpinner)).setSelection(2);
        ((EditText) setup.findViewById(R.id.recoveryAnswer)).setText("Rex ");
        // The selection is stored as the string "2"; the answer kept a trailing space, and the
        // later check accepts "Rex" without it.
        clickOk(setup);
        assertTrue(create.isFinishing());
        assertEquals("2", PinLockSettings.settings.getString("pinLockSelectedRecoveryQuestion", null));

        PinEnterActivity lock = launch(4);
        // Once a recovery question is stored, the unlock screen shows the forgot button.
        assertEquals(View.VISIBLE, lock.keyboard.forgotButton.getVisibility());
        lock.keyboard.forgotButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog recover = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog shows the question at the stored index of the string array.
        String question = app.getResources().getStringArray(R.array.pinLockRecoveryQuestions)[2];
        assertEquals(question, ((TextView) recover.findViewById(android.R.id.message)).getText().toString());
        TextInputLayout layout = recover.findViewById(R.id.recoveryAnswerLayout);
        EditText answer = recover.findViewById(R.id.recoveryAnswer);
        // An empty answer and then a wrong one each leave the dialog open, with a different error.
        clickOk(recover);
        assertEquals(app.getString(R.string.pinLockPasswordRecoveryDialogNoAnswerErrorMsg), layout.getError().toString());
        answer.setText("Max");
        clickOk(recover);
        assertEquals(app.getString(R.string.pinLockPasswordRecoveryDialogBadAnswerErrorMsg), layout.getError().toString());
        answer.setText("Rex");
        // The right answer closes the dialog and starts the create screen (type 0) to set a new
        // PIN.
        clickOk(recover);
        assertFalse(recover.isShowing());
        // This intent is started from the application, so it is taken from the application's queue
        // rather than the activity's.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PinEnterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("type", -1));
    }
}
