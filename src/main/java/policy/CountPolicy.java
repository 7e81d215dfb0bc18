package policy;

import adapi.AdCallback;

/**
 * The display callback of an in-house ad layer. Nothing reads a count of the displays, so none is
 * kept.
 */
public class CountPolicy implements AdCallback {

    public CountPolicy(int limit) {
    }

    @Override
    public void onAdDisplayed() {
    }
}
