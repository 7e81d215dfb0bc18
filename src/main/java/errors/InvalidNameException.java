package errors;

/**
 * A file name the user typed cannot be used. The message is shown on the name field.
 */
public class InvalidNameException extends Exception {
    public InvalidNameException(String message) {
        super(message);
    }
}
