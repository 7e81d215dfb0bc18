/*
 * Drives a toolbar container that holds a MaterialToolbar and an overlay frame, both found by id.
 * It shows or hides the whole container, adds custom views to the toolbar while tracking them in
 * customViews, and empties the overlay. SearchOverlay changes currentView and the visibility of
 * the overlay and toolbar through these public fields.
 */
package ui.toolbar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.material.appbar.MaterialToolbar;

import java.util.ArrayList;
import java.util.List;

import valnonix.apps.vd.R;

public class ToolbarController {

    public View container;
    public MaterialToolbar toolbar;
    public View currentView;
    public FrameLayout overlay;
    public List<View> customViews = new ArrayList<>();

    public ToolbarController(View container) {
        this.container = container;
        toolbar = container.findViewById(R.id.toolbar);
        overlay = container.findViewById(R.id.toolbarOverlay);
    }

    public void addCustomView(View view, ViewGroup.MarginLayoutParams params) {
        // Removing the view from both the toolbar and the list first means that adding it again
        // moves it. It is not duplicated in customViews, and there is no exception for a view that
        // is already a child.
        toolbar.removeView(view); // Detach the view first in case it was already added
        customViews.remove(view);
        // A margin of 0 counts as unset and is replaced with the resource dimension, so an
        // explicit zero margin cannot be kept. The caller's params object is changed in place.
        if (params.getMarginStart() == 0) {
            params.setMarginStart((int) view.getResources().getDimension(R.dimen.toolbarCustomViewStartMargin));
        }
        if (params.getMarginEnd() == 0) {
            params.setMarginEnd((int) view.getResources().getDimension(R.dimen.toolbarCustomViewEndMargin));
        }
        toolbar.addView(view, params);
        customViews.add(view);
    }

    public Context getContext() {
        return toolbar.getContext();
    }

    public void hide() {
        container.setVisibility(View.GONE);
    }

    public boolean isViewInOverlay(View view) {
        // Returns true only while the overlay is visible and the view is its direct child. A
        // hidden overlay that still holds the view returns false.
        return overlay.getVisibility() == View.VISIBLE && overlay.indexOfChild(view) != -1;
    }

    public void clearOverlay() {
        overlay.removeAllViews();
        currentView = null;
    }

    /**
     * Removes only the views added through addCustomView. Other toolbar children stay.
     */
    public void removeCustomViews() {
        for (View view : customViews) {
            toolbar.removeView(view);
        }
        customViews.clear();
    }

    public void show() {
        container.setVisibility(View.VISIBLE);
    }
}
