package valnonix.apps.libcommon.pinlock.internal.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import valnonix.apps.vd.R;

import pinkeyboard.KeyboardButtonClickedListener;

/**
 * Provides the view with the buttons that simulate the Keyboard
 */
public class KeyboardView extends LinearLayout implements View.OnClickListener {

    public KeyboardButtonClickedListener keyboardListener;
    public View forgotButton;

    /**
     * @param context      the activity's context.
     * @param attributeSet the custom attributes
     */
    public KeyboardView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);

        // The layout must be inflated into this view before setupButton runs, since findViewById
        // searches its children.
        LayoutInflater.from(getContext()).inflate(R.layout.pin_lock_keyboard_view, this);
        setupButton(R.id.pin_code_button_0);
        setupButton(R.id.pin_code_button_1);
        setupButton(R.id.pin_code_button_2);
        setupButton(R.id.pin_code_button_3);
        setupButton(R.id.pin_code_button_4);
        setupButton(R.id.pin_code_button_5);
        setupButton(R.id.pin_code_button_6);
        setupButton(R.id.pin_code_button_7);
        setupButton(R.id.pin_code_button_8);
        setupButton(R.id.pin_code_button_9);
        setupButton(R.id.pin_code_button_clear);
        setupButton(R.id.pin_code_button_forgot);
        // The forgot button also gets its click listener in setupButton; the reference is stored
        // for use after construction.
        forgotButton = findViewById(R.id.pin_code_button_forgot);
    }

    /**
     * Setup the button, adding click listeners
     *
     * @param keyboardButtonId Id of the view to set the listener and setup
     */
    private void setupButton(int keyboardButtonId) {
        View button = findViewById(keyboardButtonId);
        button.setOnClickListener(this);
        // On these versions each button must be a ViewGroup with at least one child, or the cast
        // or getChildAt fails.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // below Lollipop the inner view's background is removed
            ((ViewGroup) button).getChildAt(0).setBackground(null);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks before a listener is set are ignored.
        if (keyboardListener == null) return;
        // Codes are the button's digit plus one: button 0 sends 1, button 9 sends 10, clear sends
        // 11 and forgot sends 12.
        if (v.getId() == R.id.pin_code_button_0) {
            keyboardListener.onDigitPressed(1);
        } else if (v.getId() == R.id.pin_code_button_1) {
            keyboardListener.onDigitPressed(2);
        } else if (v.getId() == R.id.pin_code_button_2) {
            keyboardListener.onDigitPressed(3);
        } else if (v.getId() == R.id.pin_code_button_3) {
            keyboardListener.onDigitPressed(4);
        } else if (v.getId() == R.id.pin_code_button_4) {
            keyboardListener.onDigitPressed(5);
        } else if (v.getId() == R.id.pin_code_button_5) {
            keyboardListener.onDigitPressed(6);
        } else if (v.getId() == R.id.pin_code_button_6) {
            keyboardListener.onDigitPressed(7);
        } else if (v.getId() == R.id.pin_code_button_7) {
            keyboardListener.onDigitPressed(8);
        } else if (v.getId() == R.id.pin_code_button_8) {
            keyboardListener.onDigitPressed(9);
        } else if (v.getId() == R.id.pin_code_button_9) {
            keyboardListener.onDigitPressed(10);
        } else if (v.getId() == R.id.pin_code_button_clear) {
            keyboardListener.onDigitPressed(11);
        } else if (v.getId() == R.id.pin_code_button_forgot) {
            keyboardListener.onDigitPressed(12);
        }
    }

    /**
     * Method used to set an {@link KeyboardButtonClickedListener} to this view.
     *
     * @param listener the listener to be set
     */
    public void setKeyboardButtonClickedListener(KeyboardButtonClickedListener listener) {
        // Replaces any previous listener; null turns clicks off.
        keyboardListener = listener;
    }

}
