/*
 * Builds configured WebViews for browser tabs. createWebView makes a fresh set of trackers for
 * each view and adds them to one interceptor chain, which the WebView client and the chrome client
 * share. The JavaScript bridge gets the same tracker objects directly. The five collaborators
 * stored in the fields are passed on to the clients and handlers of every view built.
 */
package browser;

import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;

import download.WebViewSetup;

import tabs.ToolbarState;

import settings.SettingsStore;

import valnonix.apps.vd.activity.MasterActivity;

import app.browser2.CustomChromeClient;
import app.browser2.CustomWebViewClient;
import app.browser2.FileDownloadListener;
import app.browser2.JsBridge;
import app.browser2.LongClickHandler;
import app.browser2.ToolbarHidingTouchListener;

import app.ui.drawable.LayoutParamsHolder;

import net.UserAgentProvider;

import tracking.PageHistoryTracker;
import tracking.PageInfoTracker;
import tracking.PageMetaTracker;

import session.SettingsHolder;
import session.TabManager;

import intercept.ResourceInterceptorChain;

import android.view.View;

public class WebViewFactory {

    public ToolbarState toolbarState;
    public MasterActivity activity;
    public SettingsHolder settings;
    public TabManager tabs;
    public SettingsStore store;

    public WebViewFactory(MasterActivity activity, ToolbarState toolbarState,
                          SettingsHolder settings, TabManager tabs, SettingsStore store) {
        this.activity = activity;
        this.toolbarState = toolbarState;
        this.settings = settings;
        this.tabs = tabs;
        this.store = store;
    }

    public final ToolbarHidingWebView createWebView(String url, Bundle savedInstanceState, boolean privateSession) {
        PageInfoTracker pageInfoExtractor = new PageInfoTracker();
        PageHistoryTracker pageHistoryTracker = new PageHistoryTracker();
        PageMetaTracker pageMetaTracker = new PageMetaTracker();
        // Interceptors are added in the order history, meta, then info tracker.
        ResourceInterceptorChain browserInterceptorChain = new ResourceInterceptorChain();
        browserInterceptorChain.interceptors.add(pageHistoryTracker);
        browserInterceptorChain.interceptors.add(pageMetaTracker);
        browserInterceptorChain.interceptors.add(pageInfoExtractor);

        ToolbarHidingWebView webView = new ToolbarHidingWebView(activity);
        webView.setLayoutParams(LayoutParamsHolder.fillParams);
        // WebViewSetup.configure runs before the explicit settings below, so any setting both of
        // them touch ends up with the value set below.
        WebViewSetup.configure(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.getSettings().setUserAgentString(UserAgentProvider.getUserAgent());
        // A scale of 0 leaves the initial zoom to WebView's default. Together with the wide
        // viewport and overview mode, this fits the page width to the screen.
        webView.setInitialScale(0);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // A private session turns off DOM storage, cache use, form data saving and geolocation. A
        // normal session enables all four and uses the default cache mode.
        webView.getSettings().setDomStorageEnabled(!privateSession);
        webView.getSettings().setCacheMode(privateSession ? WebSettings.LOAD_NO_CACHE : WebSettings.LOAD_DEFAULT);
        webView.getSettings().setSaveFormData(!privateSession);
        webView.getSettings().setGeolocationEnabled(!privateSession);
        webView.setWebViewClient(new CustomWebViewClient(activity, toolbarState, settings, browserInterceptorChain));
        webView.setWebChromeClient(new CustomChromeClient(activity, toolbarState, settings, browserInterceptorChain,
                tabs, store));
        // Page JavaScript sees the bridge as "AppJsInterface". It works on the same three tracker
        // instances that sit in the interceptor chain.
        webView.addJavascriptInterface(new JsBridge(webView, toolbarState, pageHistoryTracker, pageMetaTracker, pageInfoExtractor), "AppJsInterface");
        webView.setDownloadListener(new FileDownloadListener(activity));
        webView.requestFocus(View.FOCUS_DOWN);
        // This goes through the custom setter because plain setOnTouchListener throws on this
        // class. The activity is passed for both constructor arguments.
        webView.setToolbarHidingTouchListener(new ToolbarHidingTouchListener(activity, activity));
        webView.setOnLongClickListener(new LongClickHandler(activity, toolbarState));
        // A saved state takes precedence over url. When both are null, the view is returned with
        // nothing loaded.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else if (url != null) {
            webView.loadUrl(url);
        }
        return webView;
    }
}
