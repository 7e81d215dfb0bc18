package ad.display;

/**
 * An ad displayer interface.
 *
 * @see AppStateGuardedDisplayer
 * @see TimeGuardedDisplayer
 * @see SequentialDisplayer
 */
public interface Displayer {
    /**
     * Show an ad.
     */
    void show();

    /**
     * Check whether it is possible to show an ad.
     *
     * @return whether the ad can be shown or not.
     */
    boolean canShow();

    /**
     * Perform clean up operations, like releasing resources, disposing data, etc.
     */
    void destroy();
}
