/*
 * Checked exception that carries a public int code; the constructor without a message leaves the
 * message empty.
 */
package errors;

public class CodeException extends Exception {
    public int code;

    public CodeException(int code) {
        super("");
        this.code = code;
    }

    public CodeException(String message, int code){
        super(message);
        this.code = code;
    }
}
