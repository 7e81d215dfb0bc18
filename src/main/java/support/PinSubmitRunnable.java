package support;

import android.app.Activity;

import app.pinlock.PinLockSettings;
import app.ui.pinlock.PinLockActivity;
import lock.DownloadLauncher;
import passcode.PasscodeLockManager;
import passlock.LockHolder;
import valnonix.apps.vd.activity.PinEnterActivity;

/**
 * Runs once the PIN has all its digits, and does what the screen's mode asks for.
 */
public class PinSubmitRunnable implements Runnable {

    private final PinLockActivity activity;

    public PinSubmitRunnable(PinLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        PinLockActivity a = activity;
        PasscodeLockManager manager = (PasscodeLockManager) LockHolder.current;
        String pin = a.enteredPin;
        switch (a.mode) {
            case 0:
                // A new PIN is asked for a second time.
                a.pendingPin = pin;
                a.setEnteredPin("");
                a.mode = 3;
                a.updateStepText();
                a.updateForgotVisibility();
                break;
            case 3:
                if (pin.equals(a.pendingPin)) {
                    manager.setPasscode(pin);
                    PinLockSettings.setEnabled(true);
                    // the download folder is hidden while the lock is on
                    DownloadLauncher.startDownload(a);
                    a.setResult(Activity.RESULT_OK);
                    // The recovery question comes next; its dialog closes the screen.
                    ((PinEnterActivity) a).showRecoveryQuestionDialog();
                } else {
                    // A mismatch starts over with a new PIN.
                    a.pendingPin = "";
                    a.mode = 0;
                    a.updateStepText();
                    a.updateForgotVisibility();
                    a.onWrongPin();
                }
                break;
            case 1:
                if (manager.checkPasscode(pin)) {
                    manager.setPasscode(null);
                    PinLockSettings.setEnabled(false);
                    DownloadLauncher.startUpload(a);
                    a.finish();
                } else {
                    a.onWrongPin();
                }
                break;
            case 2:
                if (manager.checkPasscode(pin)) {
                    a.mode = 0;
                    a.setEnteredPin("");
                    a.updateStepText();
                    a.updateForgotVisibility();
                } else {
                    a.onWrongPin();
                }
                break;
            default:
                if (manager.checkPasscode(pin)) {
                    a.setResult(Activity.RESULT_OK);
                    a.finish();
                } else {
                    a.onWrongPin();
                }
                break;
        }
    }
}
