package binding;

import android.view.View;

import app.ads.AdManager;

/**
 * Keeps the ad area of a screen in step with AdManager: shown only while ads are on.
 */
public class ViewBinder<T extends View> {
    public final T root;

    public ViewBinder(T root) {
        this.root = root;
    }

    public void refresh() {
        View adArea = root.findViewWithTag("adArea");
        if (adArea != null) {
            adArea.setVisibility(AdManager.getInstance().adsEnabled ? View.VISIBLE : View.GONE);
        }
    }
}
