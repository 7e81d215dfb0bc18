/*
 * Positions a view inside a FrameLayout from the window insets: half of each side system inset
 * becomes a side margin, the top margin is zero and the bottom margin is a fixed dimension. Left
 * and right insets of 48 and 32 pixels give margins of 24 and 16. The view's layout params must be
 * FrameLayout.LayoutParams, and the returned insets are consumed.
 */
package app.player.listeners;

import android.app.Activity;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import valnonix.apps.libcommon.mediaplayer.activity.VideoPlayerActivity;
import valnonix.apps.vd.R;

public final class ApplyInsetsMarginListener implements View.OnApplyWindowInsetsListener {
    public final VideoPlayerActivity activity;

    public ApplyInsetsMarginListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        Activity activity = this.activity;
        if (insets != null) {
            int margin = (int) activity.getResources().getDimension(R.dimen.exo_error_message_margin_bottom);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v.getLayoutParams();
            layoutParams.setMargins(
                    insets.getSystemWindowInsetLeft() / 2,
                    0,
                    insets.getSystemWindowInsetRight() / 2,
                    margin);
            v.setLayoutParams(layoutParams);
            insets = insets.consumeSystemWindowInsets();
        }
        return insets;
    }
}
