package adapi;

/**
 * Told each time an ad layer has displayed an ad.
 */
public interface AdCallback {
    void onAdDisplayed();
}
