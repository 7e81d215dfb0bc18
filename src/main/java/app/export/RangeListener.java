/*
 * Callback taking two int values; implementations forward, reorder or discard them.
 */
package app.export;

public interface RangeListener {
    void onRange(int x, int y);
}
