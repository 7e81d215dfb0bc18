package app.browser2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.net.URISyntaxException;

import ad.display.Displayer;
import adblock.SubscribeDialog;
import app.ads.InterstitialAds;
import intercept.ResourceInterceptorChain;
import session.SettingsHolder;
import tabs.ToolbarState;
import valnonix.apps.vd.activity.MasterActivity;
import web.urlutil.UrlUtils;

/**
 * A tab's page client: blocks ad requests, hands addresses the browser cannot show to other
 * apps, and reports page starts to the toolbar and page loads to the interceptors.
 */
public class CustomWebViewClient extends WebViewClient {
    public MasterActivity activity;
    public ToolbarState toolbarState;
    public SettingsHolder settings;
    public ResourceInterceptorChain chain;
    // Requests are checked on a background thread, where the WebView cannot be asked its URL.
    public volatile String pageUrl = "";

    public CustomWebViewClient(MasterActivity activity, ToolbarState toolbarState, SettingsHolder settings, ResourceInterceptorChain chain) {
        this.activity = activity;
        this.toolbarState = toolbarState;
        this.settings = settings;
        this.chain = chain;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        pageUrl = url;
        toolbarState.onPageStarted(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        chain.onPageEvent(view, url);
        // a loaded page is where the guarded interstitial may show
        Displayer interstitial = InterstitialAds.getInterstitial();
        if (interstitial.canShow()) {
            interstitial.show();
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (settings.blocker.shouldBlockRequest(request, pageUrl) || settings.minerBlocker.shouldBlockRequest(request, pageUrl)) {
            return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream(new byte[0]));
        }
        return null;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        // an abp:subscribe link opens the add-subscription dialog
        return SubscribeDialog.show(activity, url) || openInApp(url);
    }

    /**
     * Web and local addresses stay in the browser; others (intent:, market:, tel: ...) go to the
     * app that handles them. True when the browser does not load it.
     */
    public boolean openInApp(String url) {
        String scheme = UrlUtils.getScheme(url);
        if (scheme == null || UrlUtils.isHttpOrHttps(url) || scheme.equals("about") || scheme.equals("data")
                || scheme.equals("blob") || scheme.equals("file") || scheme.equals("javascript")) {
            return false;
        }
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            activity.startActivity(intent);
        } catch (URISyntaxException | ActivityNotFoundException e) {
            // Nothing handles it: the page stays as it is.
        }
        return true;
    }
}
