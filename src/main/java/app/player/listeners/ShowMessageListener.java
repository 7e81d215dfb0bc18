/*
 * Shows the stored message in a new AlertDialog on every click, with a single OK button that
 * closes it through the shared DismissClickListener. The activity serves as the dialog's context,
 * and the message is fixed when the listener is built.
 */
package app.player.listeners;

import android.view.View;

import valnonix.apps.libcommon.mediaplayer.activity.VideoPlayerActivity;
import valnonix.apps.vd.R;

import androidx.appcompat.app.AlertDialog;

public final class ShowMessageListener implements View.OnClickListener {
    public final VideoPlayerActivity activity;
    public final String message;

    public ShowMessageListener(VideoPlayerActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void onClick(View v) {
        VideoPlayerActivity activity = this.activity;
        String message = this.message;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.okButton, DismissClickListener.INSTANCE);
        builder.create().show();
    }
}
