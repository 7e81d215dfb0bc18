package app.promo;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread; JavaScript interface calls arrive on a background thread.
 */
public class UiThread {
    public static final Handler handler = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        handler.post(runnable);
    }
}
