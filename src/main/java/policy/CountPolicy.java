package policy;

import adapi.AdCallback;

/**
 * Counts the displays of an ad layer, up to its limit.
 */
public class CountPolicy implements AdCallback {
    public final int limit;
    public int count = 0;

    public CountPolicy(int limit) {
        this.limit = limit;
    }

    @Override
    public void onAdDisplayed() {
        if (count < limit) {
            count++;
        }
    }
}
