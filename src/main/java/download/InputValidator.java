package download;

import whitelistui.WhiteListClickListener;

/**
 * Checks one line of input: an empty text is an error, reported through the sink.
 */
public final class InputValidator {

    public static boolean hasError(String text, WhiteListClickListener sink) {
        if (text == null || text.trim().isEmpty()) {
            sink.onError();
            return true;
        }
        return false;
    }
}
