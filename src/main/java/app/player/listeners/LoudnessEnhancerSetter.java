/*
 * Keeps the static LoudnessEnhancer of VideoPlayerActivity tied to the player's current audio
 * session, releasing the old one before creating one for the new id. A RuntimeException is caught
 * and ignored; if creation fails, the field stays null.
 */
package app.player.listeners;

import android.media.audiofx.LoudnessEnhancer;

import com.google.android.exoplayer2.Player;

import valnonix.apps.libcommon.mediaplayer.activity.VideoPlayerActivity;

public class LoudnessEnhancerSetter implements Player.Listener {

    public LoudnessEnhancerSetter(VideoPlayerActivity videoPlayerActivity) {
    }


    @Override
    public void onAudioSessionIdChanged(int audioSessionId) {
        try {
            if (VideoPlayerActivity.loudnessEnhancer != null) {
                VideoPlayerActivity.loudnessEnhancer.release();
                VideoPlayerActivity.loudnessEnhancer = null;
            }
            VideoPlayerActivity.loudnessEnhancer = new LoudnessEnhancer(audioSessionId);
        } catch (RuntimeException e) {
        }
    }
}
