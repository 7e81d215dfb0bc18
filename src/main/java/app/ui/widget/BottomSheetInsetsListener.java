package app.ui.widget;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import j0.v_2;

import sheet.SheetInsetsCallback;

/**
 * Re-pads the view from the insets on every dispatch. The new padding is always built from
 * initialPadding rather than the current padding, so repeated dispatches do not stack insets.
 */
public final class BottomSheetInsetsListener implements j0.m_2 {

    public final BottomSheetUtils.Callback callback;
    public final BottomSheetUtils.InitialPadding initialPadding;

    public BottomSheetInsetsListener(BottomSheetUtils.Callback callback,
                                     BottomSheetUtils.InitialPadding initialPadding) {
        this.callback = callback;
        this.initialPadding = initialPadding;
    }

    @Override
    public v_2 a(View view, v_2 insets) {
        int initialStartPadding = initialPadding.start;
        int initialEndPadding = initialPadding.end;
        int initialBottomPadding = initialPadding.bottom;

        SheetInsetsCallback sheetCallback = (SheetInsetsCallback) callback;
        sheetCallback.behavior.r = insets.e();

        // In RTL the left edge carries the end padding and the right edge carries the start
        // padding, so the initial values are swapped below.
        final boolean isRtl = BottomSheetUtils.isRtl(view);

        int newBottomPadding = view.getPaddingBottom();
        int newStartPadding = view.getPaddingLeft();
        int newEndPadding = view.getPaddingRight();

        BottomSheetBehavior behavior = sheetCallback.behavior;
        if (behavior.m) {
            behavior.q = insets.b();
            newBottomPadding = sheetCallback.behavior.q + initialBottomPadding;
        }

        if (sheetCallback.behavior.n) {
            // For left hand side
            newStartPadding = (isRtl ? initialEndPadding : initialStartPadding)
                    + insets.c();
        }

        if (sheetCallback.behavior.o) {
            // For right hand side
            newEndPadding = (!isRtl ? initialEndPadding : initialStartPadding)
                    + insets.d();
        }

        // Top padding is kept as it is. Each side not enabled by its flag keeps its current
        // padding.
        view.setPadding(newStartPadding, view.getPaddingTop(), newEndPadding, newBottomPadding);

        if (sheetCallback.gestureInsetsEnabled) {
            sheetCallback.behavior.k = insets.a.f().d;
        }

        BottomSheetBehavior updatedBehavior = sheetCallback.behavior;
        // Runs only when one of the two inset-driven behavior values above was just written.
        if (updatedBehavior.m || sheetCallback.gestureInsetsEnabled) {
            updatedBehavior.L(false);
        }

        return insets;
    }
}
