package concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The app's background pools, one per kind of work so that slow work of one kind does not hold
 * up another.
 */
public class AppExecutors {
    // Suggestions for the text being typed: old requests are soon out of date, so few threads.
    public static final Executor SEARCH_EXECUTOR = Executors.newFixedThreadPool(2);
    public static final Executor THUMBNAIL_EXECUTOR = Executors.newFixedThreadPool(2);
    // Removals run in the order they were queued.
    public static final Executor SERIAL_EXECUTOR = Executors.newSingleThreadExecutor();
    // Playlist loads run together, since their caller waits for all of them.
    public static final Executor PLAYLIST_EXECUTOR = Executors.newCachedThreadPool();
    // Audio conversion and playlist merging.
    public static final Executor MEDIA_EXECUTOR = Executors.newSingleThreadExecutor();
    public static final Executor defaultExecutor = Executors.newFixedThreadPool(3);
}
