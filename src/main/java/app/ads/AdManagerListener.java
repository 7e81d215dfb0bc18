package app.ads;

/**
 * Told when AdManager's ads become ready, so the lists rebuild their ad slots.
 */
public interface AdManagerListener {
    void onAdsChanged();
}
