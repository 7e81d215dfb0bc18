package app.download2;

import android.os.SystemClock;

/**
 * Passes progress to the callback at most once every two seconds.
 */
public class ProgressThrottle {
    /**
     * Starting at 0 lets the first tick pass at once.
     */
    public long lastUpdate = 0L;
    public RequeueCallback listener;

    public ProgressThrottle(String tag, RequeueCallback listener) {
        this.listener = listener;
    }

    public void requeueNow() {
        listener.requeue();
        lastUpdate = SystemClock.elapsedRealtime();
    }

    public void tick() {
        if (SystemClock.elapsedRealtime() - lastUpdate >= 2000) {
            if (listener.isBacklogged()) {
                // the writer is backlogged, skip this update
                lastUpdate = SystemClock.elapsedRealtime();
            } else {
                requeueNow();
            }
        }
    }
}
