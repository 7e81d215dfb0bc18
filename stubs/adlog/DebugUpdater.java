package adlog;

/**
 * Stand-in for an internal of the Google Mobile Ads SDK, which no served package holds: the debug-log updater; there is nothing to update.
 */
public class DebugUpdater {
    public DebugUpdater(android.content.Context context) {
    }

    public ads.Future2 updateEnablement() {
        return new ads.Future2() {
        };
    }
}
