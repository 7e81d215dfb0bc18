package textutil;

/**
 * Index scans over file names.
 */
public class TextScanner {

    /**
     * Index of the first character that may start a file name: leading dots, separators and other
     * punctuation are skipped. A name with no such character gives its length.
     */
    public static int firstValidIndex(String name) {
        for (int i = 0; i < name.length(); i++) {
            if (Character.isLetterOrDigit(name.charAt(i))) {
                return i;
            }
        }
        return name.length();
    }

    /**
     * Index just after the run of digits that begins at start.
     */
    public static int endOfDigits(String text, int start) {
        int i = start;
        while (i < text.length() && Character.isDigit(text.charAt(i))) {
            i++;
        }
        return i;
    }
}
