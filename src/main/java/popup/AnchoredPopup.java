/*
 * Shows a popup menu next to an anchor view. show builds the PopupWindow on the first call from
 * the default menu layout plus the subclass's item layout, and sets every item's click listener to
 * the dismissing listener. On every call it then re-checks the position and shows the window
 * there. Clicks go through ClickDispatcher, which passes the view id to the item filter and then
 * to any listener registered under that id in clickListeners. The position is cached in
 * anchorBounds and popupBounds and recomputed only when the anchor's bounds change.
 */
package popup;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.appcompat.widget.Toolbar;

import app.util.pair.IntSize;
import app.util.pair.NestedPair;
import androidx.appcompat.view.ContextThemeWrapper;

import java.util.HashMap;
import java.util.Map;

import valnonix.apps.vd.R;

/**
 * show casts this to MenuPopup, so concrete popups must extend MenuPopup.
 */
public abstract class AnchoredPopup {

    public interface ClickFilter {
        boolean accept(int id);
    }

    public View anchor;

    /**
     * Sees every clicked item id before that item's registered listener runs; may be null.
     */
    public ClickFilter itemFilter;

    public PopupWindow popupWindow;

    /**
     * The anchor's screen position and size at the last positioning, used to skip recomputation.
     */
    public NestedPair anchorBounds;

    /**
     * The popup's screen origin plus its size; the size is WRAP_CONTENT in both directions.
     */
    public NestedPair popupBounds;

    public View.OnClickListener dismissListener = new DismissClickListener();

    /**
     * Keyed by view id; an item with no entry only dismisses the popup.
     */
    public Map<Integer, View.OnClickListener> clickListeners = new HashMap<>();

    public class ClickDispatcher implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            ClickFilter filter = itemFilter;
            if (filter != null) {
                filter.accept(view.getId());
            }
            View.OnClickListener clickListener = clickListeners.get(view.getId());
            if (clickListener != null) {
                clickListener.onClick(view);
            }
        }
    }

    public class DismissClickListener extends ClickDispatcher {

        @Override
        public void onClick(View view) {
            super.onClick(view);
            // Dismisses after the item's handler, so the handler runs while the popup is still
            // showing.
            popupWindow.dismiss();
        }
    }

    public final NestedPair boundsAt(int[] location) {
        // Pairs the screen x and y with the anchor's current width and height.
        return new NestedPair(location[0], location[1], anchor.getWidth(), anchor.getHeight());
    }

    public final void updatePosition(View popupView) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        NestedPair oldBounds = anchorBounds;
        // nothing to do while the anchor has not moved or resized
        if (!(oldBounds != null
                && popupBounds != null
                && boundsAt(location).equals(oldBounds))) {
            Rect displayFrame = new Rect();
            anchor.getWindowVisibleDisplayFrame(displayFrame);
            // UNSPECIFIED, so the popup measures at its natural size.
            int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            popupView.measure(measureSpec, measureSpec);
            int anchorScrollX = 0;
            int anchorScrollY = 0;
            // For a left-to-right toolbar, x is shifted by the toolbar's measured width, placing
            // the popup at its right edge.
            if (anchor instanceof Toolbar && anchor.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
                anchorScrollX = anchor.getMeasuredWidth();
            }
            // Clamped to 0, so an anchor at x -20 gives x 0; the y shift stays 0 in every case.
            int x = Math.max(location[0] + anchorScrollX, 0);
            int y = Math.max(location[1] + anchorScrollY, 0);
            // The bounds are saved after recomputing, so a later call with unchanged anchor bounds
            // keeps this position.
            anchorBounds = boundsAt(location);
            popupBounds = new NestedPair(x, y, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Hook run after positioning on every show; it is empty by default.
     */
    public void onPopupMeasured(View popupView) {
    }

    public void show() {
        // The window is built only once; later calls reuse its content view.
        if (popupWindow == null) {
            // Toolbar anchors inflate the popup with the toolbar's popup theme.
            Context popupContext = anchor instanceof Toolbar
                    ? new ContextThemeWrapper(anchor.getContext(),
                    ((Toolbar) anchor).getPopupTheme())
                    : anchor.getContext();
            View popupView = LayoutInflater.from(popupContext)
                    .inflate(R.layout.popup_menu_default, null);
            MenuPopup menuPopup = (MenuPopup) this;
            ViewGroup itemContainer = (ViewGroup) popupView.findViewById(R.id.menuItemContainer);
            LayoutInflater.from(popupView.getContext())
                    .inflate(menuPopup.getLayoutRes(), itemContainer);
            for (int id : menuPopup.getItemIds()) {
                View menuItem = popupView.findViewById(id);
                // Every listed id must exist in the inflated layout, or findViewById returns null
                // and this call throws.
                menuItem.setOnClickListener(menuPopup.dismissListener);
            }
            // Must run before popupBounds is read, because popupBounds is null until the first
            // positioning.
            updatePosition(popupView);
            IntSize popupSize = popupBounds.second;
            popupWindow = new PopupWindow(popupView, popupSize.width, popupSize.height);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        updatePosition(popupWindow.getContentView());
        onPopupMeasured(popupWindow.getContentView());
        // With NO_GRAVITY, the stored x and y are used as absolute screen coordinates.
        popupWindow.showAtLocation(anchor,
                Gravity.NO_GRAVITY,
                popupBounds.first.first,
                popupBounds.first.second);
    }

    public AnchoredPopup(View view, ClickFilter itemFilter) {
        anchor = view;
        this.itemFilter = itemFilter;
    }

    public AnchoredPopup(View view) {
        this(view, null);
    }
}
