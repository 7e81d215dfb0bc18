package tabs;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import contextmenu.LinkMenuListener;
import io.files.PathUtils;
import session.TabManager;
import valnonix.apps.vd.R;
import web.urlutil.UrlUtils;
import valnonix.apps.vd.viewcontainer.internal.webbrowser.urledit.UrlEdit;

/**
 * The browser's controller, shared by the clients, bridge and menus of every tab: it opens
 * addresses in tabs, shows the selected tab's address, and offers the media its pages play.
 */
public class ToolbarState {
    public Activity activity;
    public TabManager tabs;
    public UrlEdit urlEdit;
    // Where the media offer shows.
    public View anchor;
    // Media found on the selected tab's page, in the order found.
    public final List<String> mediaUrls = new ArrayList<>();
    public Snackbar mediaOffer;

    public ToolbarState(Activity activity, TabManager tabs, View anchor) {
        this.activity = activity;
        this.tabs = tabs;
        this.anchor = anchor;
    }

    /**
     * The new tab keeps the private mode of the one it comes from.
     */
    public void openInNewTab(String url) {
        tabs.openTab(url, tabs.selected != null && tabs.selected.row.incognito);
    }

    public void openInCurrentTab(String url) {
        if (tabs.selected == null) {
            openInNewTab(url);
        } else {
            tabs.selected.webView.loadUrl(url);
        }
    }

    public boolean isSelected(WebView view) {
        return tabs.selected != null && tabs.selected.webView == view;
    }

    public void onPageStarted(WebView view, String url) {
        tabs.onPageChanged(view, url, null);
        if (isSelected(view)) {
            mediaUrls.clear();
            if (mediaOffer != null) {
                mediaOffer.dismiss();
                mediaOffer = null;
            }
            showUrl(url);
        }
    }

    public void onTitleChanged(WebView view, String title) {
        tabs.onPageChanged(view, null, title);
    }

    public void showUrl(String url) {
        if (urlEdit != null && url != null) {
            urlEdit.setUrlSilent(url);
        }
    }

    /**
     * A page reported a media address: offer the newest one for download.
     */
    public void onMediaFound(String url) {
        if (mediaUrls.contains(url)) {
            return;
        }
        mediaUrls.add(url);
        String name = PathUtils.getFileName(UrlUtils.getPath(url));
        mediaOffer = Snackbar.make(anchor, activity.getString(R.string.browserMediaFound, name), Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.browserDownloadButton, v -> LinkMenuListener.download(activity, url));
        mediaOffer.show();
    }
}
