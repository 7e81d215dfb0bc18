package dialogs;

public class ConfirmDialog {

	/**
	 * Told when the user accepts a dialog's input.
	 */
	public interface Callback {
		void onConfirm();
	}
}
