package sync;

/**
 * Monitors for the saved data. lock guards the download tables and the ad-block lists, the
 * bookmark and tab locks their stores; the upper-case ones guard the lazy creation of each DAO.
 */
public final class DatabaseLock {
    public static final Object lock = new Object();
    public static final Object bookmarkLock = new Object();
    public static final Object tabLock = new Object();

    public static final Object DOWNLOADS = new Object();
    public static final Object TABS = new Object();
    public static final Object BOOKMARKS = new Object();
    public static final Object HISTORY = new Object();
    public static final Object SHORTCUTS = new Object();
    public static final Object ADBLOCK_SUBSCRIPTIONS = new Object();
    public static final Object ADBLOCK_WHITELIST = new Object();

    private DatabaseLock() {
    }
}
