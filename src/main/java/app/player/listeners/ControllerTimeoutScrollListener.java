/*
 * Whenever the watched view scrolls, resets the player controller's auto-hide timeout to 3500 ms;
 * the scroll positions are ignored. The activity's playerView must be set before any scroll
 * arrives.
 */
package app.player.listeners;

import android.view.View;

import valnonix.apps.libcommon.mediaplayer.activity.VideoPlayerActivity;

public final class ControllerTimeoutScrollListener implements View.OnScrollChangeListener {
    public final VideoPlayerActivity activity;

    public ControllerTimeoutScrollListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScrollChange(View v, int i, int i2, int i3, int i4) {
        activity.playerView
                .setControllerShowTimeoutMs(3500);
    }
}
