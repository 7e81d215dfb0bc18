package app.promo;

import thread.HandlerHolder;

/**
 * Runs work on the main thread; JavaScript interface calls arrive on a background thread.
 */
public class UiThread {
    public static void post(Runnable runnable) {
        HandlerHolder.handler.post(runnable);
    }
}
