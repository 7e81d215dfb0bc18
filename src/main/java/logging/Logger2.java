package logging;

import android.util.Log;

/**
 * The app's log: one tag prefix for every class's tag, and a plain write to the Android log.
 */
public final class Logger2 {

    // Set by AppInitializer at start.
    public static String TAG = "";

    private Logger2() {
    }

    public static void log(String tag, String msg) {
        Log.d(TAG + tag, msg);
    }
}
