/*
 * Forwards activity creation to the screen service: run passes a reduced copy of the saved state,
 * the wrapped activity and the inherited timestamp to onActivityCreated.
 */
package app.screen;

import wrapper.ActivityWrapper;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;

public final class ScreenServiceTask extends ScreenServiceClient.Task {
    public final Bundle savedState;

    public final Activity activity;

    public final ScreenServiceClient.ActivityCallbacks callbacks;

    public ScreenServiceTask(ScreenServiceClient.ActivityCallbacks callbacks, Bundle savedState, Activity activity) {
        // Task is an inner class of ScreenServiceClient, so the client held by the callbacks
        // supplies the enclosing instance for the superclass constructor.
        callbacks.client.super(true);
        this.callbacks = callbacks;
        this.savedState = savedState;
        this.activity = activity;
    }

    @Override
    public final void run() throws RemoteException {
        // Only the screen service entry of the saved state is passed on.
        Bundle bundle;
        if(this.savedState != null) {
            bundle = new Bundle();
            if(this.savedState.containsKey("com.google.app_measurement.screen_service")) {
                Object value = this.savedState.get("com.google.app_measurement.screen_service");
                // A missing key or a non-Bundle value leaves an empty but non-null bundle; only a
                // null saved state yields null.
                if((value instanceof Bundle)) {
                    bundle.putBundle("com.google.app_measurement.screen_service", ((Bundle)value));
                }
            }
        }
        else {
            bundle = null;
        }

        this.callbacks.client.service.onActivityCreated(new ActivityWrapper<>(this.activity), bundle, this.timestamp);
    }
}
