/*
 * Carries no state: the constructor accepts an account id and stores nothing.
 */
package app.ads2;

public class AdTracker {

    public AdTracker(String accountId) {
    }
}
