package text;

public class LabelFormatter {
    /**
     * Trims the text and starts it with a capital letter, e.g. " english" gives "English".
     */
    public static String format(String text) {
        String trimmed = text.trim();
        if (trimmed.isEmpty()) {
            return trimmed;
        }
        return Character.toUpperCase(trimmed.charAt(0)) + trimmed.substring(1);
    }
}
