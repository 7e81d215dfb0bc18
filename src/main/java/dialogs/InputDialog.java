package dialogs;

/**
 * The contract of a dialog that asks for one line of text.
 */
public class InputDialog {

    public static int requestCode;

    public interface OnInputListener {
        void onInput(String text);
    }
}
