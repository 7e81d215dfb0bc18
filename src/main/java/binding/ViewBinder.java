package binding;

import android.view.View;

/**
 * The download screen's ad helper. Its ads are rows of the download list (DownloadAdapter), so
 * there is no area of its own to refresh.
 */
public class ViewBinder<T extends View> {

    public ViewBinder(T root) {
    }

    public void refresh() {
    }
}
