package app.player.listeners;

import android.content.DialogInterface;
import android.media.audiofx.LoudnessEnhancer;

import valnonix.apps.libcommon.mediaplayer.activity.VideoPlayerActivity;

/**
 * Stateless, so the single shared instance can serve every dialog.
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {
    public static final DismissClickListener INSTANCE = new DismissClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        LoudnessEnhancer enhancer = VideoPlayerActivity.loudnessEnhancer;
        // The only action is closing the dialog.
        dialog.dismiss();
    }
}
