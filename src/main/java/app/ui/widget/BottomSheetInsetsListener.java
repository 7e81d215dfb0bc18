/*
 * Applies system window insets to a bottom sheet view and stores inset values on the sheet's
 * BottomSheetBehavior. It recomputes the padding from the padding captured before any insets. The
 * callback must be a SheetInsetsCallback, which supplies the behavior and the gesture-insets flag.
 * The insets are returned unconsumed.
 */
package app.ui.widget;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.internal.ViewUtils;

import sheet.SheetInsetsCallback;

public final class BottomSheetInsetsListener implements OnApplyWindowInsetsListener {

    public final ViewUtils.OnApplyWindowInsetsListener callback;
    public final ViewUtils.RelativePadding initialPadding;

    public BottomSheetInsetsListener(ViewUtils.OnApplyWindowInsetsListener callback,
                                     ViewUtils.RelativePadding initialPadding) {
        this.callback = callback;
        this.initialPadding = initialPadding;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // Starting from the captured padding, not the view's current padding, keeps repeated inset
        // passes from adding the insets twice.
        int initialStartPadding = initialPadding.start;
        int initialEndPadding = initialPadding.end;
        int initialBottomPadding = initialPadding.bottom;

        SheetInsetsCallback sheetCallback = (SheetInsetsCallback) callback;
        sheetCallback.behavior.insetTop = insets.getSystemWindowInsetTop();

        // setPadding takes absolute left and right, so in RTL the left side gets the initial end
        // padding and the right side the initial start padding. For example, RTL with an end
        // padding of 16 and a left inset of 24 gives a left padding of 40.
        final boolean isRtl = ViewUtils.isLayoutRtl(view);

        // Each side is padded only when the behavior asks for it; otherwise the view's current
        // padding is kept.
        int newBottomPadding = view.getPaddingBottom();
        int newStartPadding = view.getPaddingLeft();
        int newEndPadding = view.getPaddingRight();

        BottomSheetBehavior behavior = sheetCallback.behavior;
        if (behavior.paddingBottomSystemWindowInsets) {
            behavior.insetBottom = insets.getSystemWindowInsetBottom();
            // Example: a 48 px bottom inset with 8 px of initial bottom padding gives 56 px.
            newBottomPadding = sheetCallback.behavior.insetBottom + initialBottomPadding;
        }

        if (sheetCallback.behavior.paddingLeftSystemWindowInsets) {
            // For left hand side
            newStartPadding = (isRtl ? initialEndPadding : initialStartPadding)
                    + insets.getSystemWindowInsetLeft();
        }

        if (sheetCallback.behavior.paddingRightSystemWindowInsets) {
            // For right hand side
            newEndPadding = (!isRtl ? initialEndPadding : initialStartPadding)
                    + insets.getSystemWindowInsetRight();
        }

        view.setPadding(newStartPadding, view.getPaddingTop(), newEndPadding, newBottomPadding);

        if (sheetCallback.gestureInsetsEnabled) {
            sheetCallback.behavior.gestureInsetBottom = insets.getMandatorySystemGestureInsets().bottom;
        }

        BottomSheetBehavior updatedBehavior = sheetCallback.behavior;
        // Peek height is recomputed only when a bottom or gesture inset may have changed.
        if (updatedBehavior.paddingBottomSystemWindowInsets || sheetCallback.gestureInsetsEnabled) {
            updatedBehavior.updatePeekHeight(false);
        }

        return insets;
    }
}
