/*
 * Unchecked error whose message is prefixed unless kind is exactly 1.
 */
package app.adblock;

public class AdBlockConfigException extends RuntimeException {

    public AdBlockConfigException(String message, int kind) {
        super(kind != 1 ? "AdBlock configuration error: " + message : message);
    }
}
