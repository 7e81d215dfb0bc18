package input;

/**
 * Receives the text of a field when Enter is pressed in it.
 */
public interface TextListener {
    void onTextEntered(String text);
}
