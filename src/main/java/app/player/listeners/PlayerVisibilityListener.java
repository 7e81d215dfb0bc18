/*
 * Reacts to the player controller being shown or hidden: it records visibility in static flags of
 * VideoPlayerActivity, switches the system UI flags of playerView, and, once the controller is
 * both shown and fully visible, starts any pending playback.
 */
package app.player.listeners;


import com.google.android.exoplayer2.ui.StyledPlayerControlView;

import playback.PlaybackHandle;

import valnonix.apps.libcommon.mediaplayer.activity.VideoPlayerActivity;

public final class PlayerVisibilityListener implements StyledPlayerControlView.VisibilityListener {
    public final VideoPlayerActivity activity;

    public PlayerVisibilityListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onVisibilityChange(int visibility) {
        VideoPlayerActivity videoPlayerActivity = activity;

        // A visibility value of 0 counts as shown; any other value counts as hidden.
        VideoPlayerActivity.controllerVisible = visibility == 0;
        VideoPlayerActivity.controllerActive = activity.playerView.isControllerFullyVisible();

        if (visibility == 0) {
            activity.playerView
                    .setSystemUiVisibility(1792);
        } else {
            activity.playerView
                    .setSystemUiVisibility(4871);
        }

        if (VideoPlayerActivity.controllerVisible) {
            boolean controllerActive;
            controllerActive = activity.playerView.isControllerFullyVisible();
            if (controllerActive) {
                PlaybackHandle playback = videoPlayerActivity.pendingPlayback;
                if (playback != null) {
                    videoPlayerActivity
                            .startPlayback(playback);
                    // Cleared after starting, so a later visibility change cannot start the same
                    // playback a second time.
                    videoPlayerActivity.pendingPlayback = null;
                }
            }
        }
    }
}
