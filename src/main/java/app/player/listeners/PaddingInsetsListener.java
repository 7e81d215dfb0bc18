/*
 * Pads the view by all four system window insets and returns the insets consumed, so descendant
 * views get none; null insets are passed back unchanged. It holds no state and is shared through
 * INSTANCE.
 */
package app.player.listeners;

import android.view.View;
import android.view.WindowInsets;

public final class PaddingInsetsListener implements View.OnApplyWindowInsetsListener {
    public static final PaddingInsetsListener INSTANCE = new PaddingInsetsListener();

    @Override
    public final WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        if (insets != null) {
            v.setPadding(
                    insets.getSystemWindowInsetLeft(),
                    insets.getSystemWindowInsetTop(),
                    insets.getSystemWindowInsetRight(),
                    insets.getSystemWindowInsetBottom());
            insets = insets.consumeSystemWindowInsets();
        }
        return insets;
    }
}
