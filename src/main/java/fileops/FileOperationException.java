package fileops;

/**
 * A copy or move that could not finish; the message is ready to show to the user.
 */
public class FileOperationException extends RuntimeException {

	public FileOperationException(String message) {
		super(message);
	}
}
