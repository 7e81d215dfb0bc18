/*
 * Base screen for entering a PIN on a keypad. The "type" extra of the launching intent (default 4)
 * sets the mode, which chooses the step text, whether the forgot button shows and how the back key
 * behaves. Each key press is mapped by EnumLookups.mapErrorCode: -2 calls onPinEntered at once, -1
 * deletes a digit, and other values are appended until the PIN is full, after which a
 * PinSubmitRunnable is posted 100 ms later. Subclasses supply loadPinSettings and onPinEntered.
 * Preferences are read through the PasscodeLockManager held in LockHolder.current.
 */
package app.ui.pinlock;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import filejob.LockController;

import valnonix.apps.libcommon.pinlock.internal.views.KeyboardView;
import valnonix.apps.libcommon.pinlock.internal.views.PinCodeDotContainerView;
import valnonix.apps.vd.R;

import app.promo.PromoHelper;
import app.pinlock.PinLockSettings;
import app.solver.EnumLookups;

import pinkeyboard.KeyboardButtonClickedListener;

import passlock.LockHolder;

import passcode.PasscodeLockManager;

import support.PinSubmitRunnable;

// onWrongPin : animation for wrong pin input
public abstract class PinLockActivity
        extends AppCompatActivity implements KeyboardButtonClickedListener {

    /**
     * Mode as used by updateStepText: 0 create, 1 disable, 2 change, 3 enable confirm, 4 unlock;
     * any other value shows empty text.
     */
    public int mode = 4;
    /**
     * Starts at 1 and rises by one on each onWrongPin.
     */
    public int failedAttempts = 1;

    public TextView stepText;
    public PinCodeDotContainerView pinDots;
    public KeyboardView keyboard;

    /**
     * Digits typed so far, kept in step with the dot view through setEnteredPin.
     */
    public String enteredPin;
    public String pendingPin;
    public LockHolder pinSettings;

    //
    // Initialization
    //

    public abstract void loadPinSettings(LockHolder manager);

    /**
     * Runs from onCreate and onNewIntent after the layout is set, because it looks up views. With
     * no extras the current mode is kept.
     */
    public final void initFromIntent(final Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            this.mode = extras.getInt("type", 4);
        }

        this.pinSettings = LockHolder.getInstance();

        this.enteredPin = "";
        this.pendingPin = "";

        try {
            // Settings are loaded only while LockHolder.current is still null, and exceptions from
            // the subclass are swallowed here.
            if (LockHolder.current == null) {
                loadPinSettings(this.pinSettings);
            }
        } catch (Exception exception) {
        }


        ((PasscodeLockManager) LockHolder.current).preferences.edit().putBoolean("PIN_CHALLENGE_CANCELLED_PREFERENCE_KEY", false).apply();
        ((PasscodeLockManager) LockHolder.current).preferences.edit().putBoolean("PIN_VERIFY_PIN_ON_START_PREFERENCE_KEY", false).apply();

        this.stepText = (TextView) this.findViewById(R.id.pin_code_step_textview);
        this.pinDots = (PinCodeDotContainerView) this.findViewById(R.id.pin_code_dot_container_view);
        // The dot count follows getPinLength, so overriding that method changes both the dots and
        // the entry limit.
        this.pinDots.setPinLength(getPinLength());
        this.keyboard = (KeyboardView) this.findViewById(R.id.pin_code_keyboard_view);
        this.keyboard.setKeyboardButtonClickedListener(this);

        // -1 means no logo; the image view is then made INVISIBLE, which keeps its layout space.
        int logoId = ((PasscodeLockManager) LockHolder.current).preferences.getInt("LOGO_ID_PREFERENCE_KEY", -1);
        ImageView logoImageView = (ImageView) this.findViewById(R.id.pin_code_logo_imageview);
        if (logoId != -1) {
            logoImageView.setVisibility(View.VISIBLE);
            logoImageView.setImageResource(logoId);

        } else {
            logoImageView.setVisibility(View.INVISIBLE);
        }

        updateForgotVisibility();
        updateStepText();
    }

    //
    // Listener
    //

    public void onDigitPressed(final int data) {
        int pressedKeyChoice = EnumLookups.mapErrorCode(data);

        // Submit works at any length, even with no digits entered.
        if (pressedKeyChoice == -2) {

            onPinEntered();
            return;

        } else if (this.enteredPin.length() < getPinLength()) {

            if (pressedKeyChoice != -1) {
                setEnteredPin(enteredPin + pressedKeyChoice);

            } else if (!enteredPin.isEmpty()) {
                // Removes the last digit and updates the dots to match.
                setEnteredPin(this.enteredPin.substring(0, this.enteredPin.length() - 1));

            } else {
                // Delete on an empty entry just resets the dots to zero.
                this.enteredPin = "";
                this.pinDots.updateDotColors(0);
            }
        }

        // Example: with length 4, "123" plus 4 gives "1234", and the submit runnable is posted
        // after 100 ms.
        if (this.enteredPin.length() == getPinLength()) {
            new Handler(PromoHelper.ensureLooper())
                    .postDelayed(new PinSubmitRunnable(this), 100);
        }
    }

    public abstract void onPinEntered();

    public void onWrongPin() {
        ++failedAttempts;

        // Posted to the UI thread so the view updates are safe from any caller; runOnUiThread runs
        // it at once if already on that thread.
        this.runOnUiThread(new Thread() {
            @Override

            public void run() {
                PinLockActivity pinLockActivity = PinLockActivity.this;

                pinLockActivity.enteredPin = "";
                // Always 0 here, so every dot is cleared.
                int currentPinLength = pinLockActivity.enteredPin.length();
                pinDots.updateDotColors(currentPinLength);

                Animation animation = AnimationUtils.loadAnimation(pinLockActivity, R.anim.shake);
                pinLockActivity.keyboard.startAnimation(animation);
            }
        });
    }

    public final void updateForgotVisibility() {
        LockController _manager = LockHolder.current;
        int mode = this.mode;

        // Shown only when the preference is true (true by default), the mode is neither create (0)
        // nor enable confirm (3), and a recovery question has been stored.
        boolean forgotPasswordEnabled =
                ((PasscodeLockManager) _manager).preferences.getBoolean("SHOW_FORGOT_PREFERENCE_KEY", true) &&
                        mode != 0 && mode != 3 &&
                        PinLockSettings.settings.prefs.contains("pinLockSelectedRecoveryQuestion");
        if (forgotPasswordEnabled) {
            this.keyboard.forgotButton.setVisibility(View.VISIBLE);
        } else {
            this.keyboard.forgotButton.setVisibility(View.INVISIBLE);
        }
    }

    public void setEnteredPin(final String newPin) {
        this.enteredPin = newPin;
        // The dot view is refreshed to the new length on every change.
        this.pinDots.updateDotColors(this.enteredPin.length());
    }

    public int getPinLength() {
        // Fixed at four here; subclasses may override it.
        return 4;
    }


    //
    // Others
    //

    public final void updateStepText() {
        TextView textView = this.stepText;
        int mode = this.mode;
        textView.setText(mode != 0 ? mode != 1 ? mode != 2 ? mode !=
                3 ?
                mode !=
                        4 ?
                        "" :
                        this.getString(R.string.pinLockPinCodeUnlock) :
                this.getString(R.string.pinLockPinCodeEnableConfirm) :
                this.getString(R.string.pinLockPinCodeChange) : this.getString(R.string.pinLockPinCodeDisable) :
                this.getString(R.string.pinLockPinCodeCreate));
    }

    @Override
    public void onBackPressed() {
        // In unlock mode back marks the challenge as cancelled and closes every activity in the
        // task.
        if (this.mode == 4) 	 {
            if (4 == this.mode) {
                ((PasscodeLockManager) LockHolder.current).preferences.edit().putBoolean("PIN_CHALLENGE_CANCELLED_PREFERENCE_KEY", true).apply();
            }

            this.finishAffinity();
        }

        // Change and disable modes use normal back navigation; in create and enable confirm modes
        // back does nothing.
        if (this.mode == 2 || this.mode == 1) {
            super.onBackPressed();

        }
    }

    // lifecycle
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because initFromIntent finds its views.
        this.setContentView(R.layout.pin_lock_activity);
        this.initFromIntent(this.getIntent());
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // A new intent reinitializes the screen with that intent's mode and clears the entry.
        this.initFromIntent(intent);
    }
}
