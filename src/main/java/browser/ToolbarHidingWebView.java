/*
 * A WebView that controls its own toolbar-hiding touch listener. Touch listeners can only be
 * attached through setToolbarHidingTouchListener. onPause clears that listener's active flag, and
 * onResume passes the current URL to its resume method.
 */
package browser;

import android.content.Context;
import android.webkit.WebView;

import app.browser2.ToolbarHidingTouchListener;

public class ToolbarHidingWebView extends WebView {

    public ToolbarHidingTouchListener toolbarHider;

    public ToolbarHidingWebView(Context context) {
        super(context);
        setOverScrollMode(WebView.OVER_SCROLL_NEVER);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (toolbarHider != null) {
            if (toolbarHider.active) {
                toolbarHider.active = false;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (toolbarHider != null) {
            toolbarHider.resume(getUrl());
        }
    }

    /**
     * Every plain setOnTouchListener call throws, so no other listener can replace the one kept in
     * toolbarHider.
     */
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        throw new UnsupportedOperationException();
    }

    public void setToolbarHidingTouchListener(ToolbarHidingTouchListener l) {
        super.setOnTouchListener(l);
        this.toolbarHider = l;
    }
}
