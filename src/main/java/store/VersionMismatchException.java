/*
 * Unchecked exception that carries a saved and a current version number. No message is passed to
 * the superclass, so getMessage returns null and only toString shows both numbers.
 */
package store;

public class VersionMismatchException extends RuntimeException {
    public long savedVersion;
    public long currentVersion;

    public VersionMismatchException(long savedVersion, long currentVersion) {
        this.savedVersion = savedVersion;
        this.currentVersion = currentVersion;
    }

    @Override
    public String toString() {
        return "savedVersion: " + savedVersion + " doesn't match " + "currentVersion: " + currentVersion;
    }

}
