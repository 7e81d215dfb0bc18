/*
 * Search bar that takes the place of the toolbar. The constructor inflates the overlay and wires
 * up a text watcher and the cancel and clear buttons. open puts the overlay into the
 * ToolbarController's overlay frame and hides the toolbar, and close reverses that. Both methods
 * write the controller's public overlay, toolbar and currentView state directly.
 */
package ui.toolbar;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import valnonix.apps.vd.R;

import input.KeyboardUtils;

import listener.CancelClickListener;
import listener.ClearClickListener;

public class SearchOverlay {

    public View overlayView;
    public ToolbarController toolbarController;
    public SearchOverlayListener listener;

    public SearchOverlay(ToolbarController toolbarController, LayoutInflater inflater, SearchOverlayListener listener) {
        this.toolbarController = toolbarController;
        this.listener = listener;
        // The view is inflated with a null parent, so it is attached only when open adds it to the
        // overlay frame.
        overlayView = inflater.inflate(R.layout.toolbar_search_overlay, null);
        getSearchField().addTextChangedListener(new SearchTextWatcher(this));
        overlayView.findViewById(R.id.cancelButton).setOnClickListener(new CancelClickListener(this));
        overlayView.findViewById(R.id.clearButton).setOnClickListener(new ClearClickListener(this));
    }

    /**
     * The field is looked up by id on every call instead of being cached.
     */
    public final EditText getSearchField() {
        return (EditText) overlayView.findViewById(R.id.search);
    }

    /**
     * Puts the search field in place of the toolbar.
     */
    public void open() {
        // Clearing first empties the frame, including this view from an earlier open. Otherwise
        // addView would receive a view that already has a parent.
        toolbarController.clearOverlay();
        toolbarController.overlay.addView(overlayView);
        toolbarController.currentView = overlayView;
        toolbarController.overlay.setVisibility(View.VISIBLE);
        toolbarController.toolbar.setVisibility(View.GONE);
        getSearchField().requestFocus();
    }

    public void close() {
        // Emptying the text fires the text watcher, which applies an empty query before the
        // overlay is removed.
        getSearchField().setText("");
        toolbarController.overlay.setVisibility(View.GONE);
        toolbarController.toolbar.setVisibility(View.VISIBLE);
        toolbarController.clearOverlay();
        KeyboardUtils.hideKeyboard(getSearchField());
    }

    /**
     * A marker type with no methods. The listener passed in must be a
     * FileListAdapter2.ItemLoadListener, because SearchTextWatcher casts it to that type.
     */
    public interface SearchOverlayListener {
    }
}
