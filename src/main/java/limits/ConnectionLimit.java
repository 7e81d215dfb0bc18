package limits;

import java.util.concurrent.Semaphore;

/**
 * Caps how many downloaders of one owner hold a connection at the same time.
 */
public class ConnectionLimit {
    public final Semaphore slots;

    public ConnectionLimit(int maxConnections) {
        slots = new Semaphore(Math.max(1, maxConnections), true);
    }

    public void acquire() throws InterruptedException {
        slots.acquire();
    }

    public void release() {
        slots.release();
    }
}
