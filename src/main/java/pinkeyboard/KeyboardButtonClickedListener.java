package pinkeyboard;

/**
 * Told of each key of the PIN keyboard: codes 1..10 are the digits 0..9, 11 clears, 12 is forgot.
 */
public interface KeyboardButtonClickedListener {
	void onDigitPressed(int code);
}
