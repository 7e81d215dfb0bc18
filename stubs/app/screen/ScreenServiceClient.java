package app.screen;

import android.os.Bundle;
import android.os.RemoteException;

import wrapper.ActivityWrapper;

/**
 * Stand-in for the Play services app-measurement screen-service client, which no served package holds.
 */
public class ScreenServiceClient {
    public final Service service = new Service();

    /** A call to the screen service, stamped with the time it was made. */
    public abstract class Task {
        public final long timestamp;

        public Task(boolean withTimestamp) {
            this.timestamp = withTimestamp ? System.currentTimeMillis() : 0L;
        }

        public abstract void run() throws RemoteException;
    }

    public static class ActivityCallbacks {
        public final ScreenServiceClient client;

        public ActivityCallbacks(ScreenServiceClient client) {
            this.client = client;
        }
    }

    /** The app-measurement screen service; there is none, so it records nothing. */
    public static class Service {
        public void onActivityCreated(ActivityWrapper<?> activity, Bundle savedState, long timestamp) {
        }
    }
}
