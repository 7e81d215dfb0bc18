package ui.color;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;

@SuppressWarnings("WeakerAccess")
public class ColorStateUtils {

    public static final boolean lollipopOrNewer = Build.VERSION.SDK_INT >= 21;

    /**
     * State set used to look up the color a list shows when it is both enabled and pressed.
     */
    public static final int[] interactiveStateList = new int[]{
            android.R.attr.state_enabled,
            android.R.attr.state_pressed
    };

    public static ColorStateList sanitizeColorStateList(final ColorStateList colorStateList) {
        // A null list becomes a fully transparent one, so callers always get a non-null list back.
        if (colorStateList == null) {
            return ColorStateList.valueOf(Color.TRANSPARENT);
        }
        // This holds only on API 22 to 27, for a list whose default color has zero alpha while its
        // enabled-pressed color does not.
        if (Build.VERSION.SDK_INT >= 22 && Build.VERSION.SDK_INT <= 27 &&
                Color.alpha(colorStateList.getDefaultColor()) == 0 &&
                Color.alpha(colorStateList.getColorForState(interactiveStateList, Color.TRANSPARENT)) != 0
        ) {
            // The interactive state's alpha is read, but the list is returned unchanged.
        }
        return colorStateList;
    }

    /**
     * Checks whether the states contain state_enabled together with a focused, pressed or hovered state.
     *
     * @param sanitizableStateList drawable or ColorStateList android:state values to search.
     * @return {@code true} if both kinds of state are present
     */
    public static boolean isInteractiveState(final int[] sanitizableStateList) {
        boolean enabled = false;
        boolean statePressedOrHoveredOrFocused = false;
        // The order of states does not matter. An empty array gives false, and a null array throws
        // NullPointerException.
        for (final int state : sanitizableStateList) {
            if (state == android.R.attr.state_enabled) {
                enabled = true;
            } else if (state == android.R.attr.state_focused || state == android.R.attr.state_pressed || state == android.R.attr.state_hovered
            ) {
                statePressedOrHoveredOrFocused = true;
            }
        }
        // Neither kind of state alone is enough; both must be set in the array.
        return enabled && statePressedOrHoveredOrFocused;
    }
}
