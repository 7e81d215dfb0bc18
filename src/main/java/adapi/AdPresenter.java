package adapi;

/**
 * One layer of a banner: shows its next ad in the banner's container.
 */
public interface AdPresenter {
    void showNextAd();

    void destroy();
}
