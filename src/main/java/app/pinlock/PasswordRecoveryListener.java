package app.pinlock;

/**
 * Marks what the password recovery dialog hands on to when the answer is right.
 */
public interface PasswordRecoveryListener {
}
