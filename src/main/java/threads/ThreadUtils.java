/*
 * Static access to the main thread's Looper; the class cannot be instantiated.
 */
package threads;

import android.os.Looper;

public final class ThreadUtils {

    private ThreadUtils() {
    }

    public static Looper mainLooper() {
        return Looper.getMainLooper();
    }
}
