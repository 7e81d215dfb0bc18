package futures;

/**
 * Stand-in for an internal of the Google Mobile Ads SDK, which no served package holds: its watcher of background futures.
 */
public class Tasks {
    public static void monitor(ads.Future2 future, String name) {
    }
}
