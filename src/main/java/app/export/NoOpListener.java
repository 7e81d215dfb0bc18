/*
 * Discards every range report, for callers that need a listener but want no progress.
 */
package app.export;

public class NoOpListener implements RangeListener {
    @Override
    public void onRange(int x, int y) {}
}
