/*
 * Exposes methods to page JavaScript through @JavascriptInterface. Scripts report media URLs,
 * which are filtered to http or https, chosen by preference and posted to the UI thread for the
 * tab. Scripts also ask and record whether an injection already ran on a page, using three
 * trackers, and fetch element-hiding selector lists as JSON array strings from the ad-block
 * engine. Interface methods are called off the UI thread, which is why media reports go through
 * UiThread.post before touching the tab.
 */
package app.browser2;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import adblock.AdBlockComponents;
import app.promo.UiThread;
import adblock2.RequestBlocker;
import tabs.ToolbarState;
import io.files.MediaTypes;
import download.FileNameUtils;
import util.HostUtils;
import web.urlutil.UrlUtils;
import tracking.PageHistoryTracker;
import tracking.PageMetaTracker;
import tracking.PageInfoTracker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class JsBridge
{
    /**
     * The string "[]", returned when selectors should not be injected, so callers always receive a
     * parseable JSON array.
     */
    public static final String EMPTY_JSON_ARRAY = new JSONArray(new ArrayList()).toString();

    public WebView webView;
    public ToolbarState tab;
    public PageHistoryTracker mediaInject;
    public PageMetaTracker serviceWorkerInject;
    public PageInfoTracker selectorInject;
    public AdBlockComponents filterEngine;


    public JsBridge(
            WebView webView, 
            ToolbarState tab,
            PageHistoryTracker mediaInject,
            PageMetaTracker serviceWorkerInject,
            PageInfoTracker selectorInject) {
        this.webView = webView;
        this.tab = tab;
        this.mediaInject = mediaInject;
        this.serviceWorkerInject = serviceWorkerInject;
        this.selectorInject = selectorInject;
        // Each bridge builds its own AdBlockComponents, and the selector lookups read its engine
        // field.
        this.filterEngine = new AdBlockComponents();
    }


    /**
     * Returns the first http or https URL. Returns null when there is none, including for an
     * empty list.
     */
    public final String firstValidUrl(List<String> urls) {
        for (String url : urls) {
            if (UrlUtils.isHttpOrHttps(url)) {
                return url;
            }
        }
        return null;
    }
    
    
    /**
     * The check runs when the post executes, so a report from a tab that is no longer selected by
     * then is dropped.
     */
    public final void postOnUi(final String url) {
        // Only the shown tab's page offers its media.
        UiThread.post(() -> {
            if (tab.isSelected(webView)) {
                tab.onMediaFound(url);
            }
        });
    }


    /**
     * Never throws on malformed JSON: it returns the strings read before the failure, which is an
     * empty list when the text is not an array at all.
     */
    public final List<String> parseJsonArray(String arrayString) {
        JSONArray array;
        List<String> values;

        values = new ArrayList<>(16);
        try {
            array = new JSONArray(arrayString);
            for (int i = 0; i < array.length(); i++) {
                values.add(array.getString(i));
            }
        }
        catch (JSONException e) {
        }
        return values;
    }


    /* JS bridge
     */
    

    @JavascriptInterface
    public boolean isMediaInterceptInjectAlreadyDone(String pageUrl) {
        // Lets the injected media script skip a page where it already ran, using the state held by
        // the media tracker.
        return mediaInject.isInjectDone(pageUrl);
    }


    @JavascriptInterface
    public void onMediaInterceptInjectDone(String pageUrl) {
        mediaInject.onInjectDone(pageUrl);
    }


    @JavascriptInterface
    public void videoReady(final String url) {
        // Only http and https URLs are forwarded.
        if (UrlUtils.isHttpOrHttps(url)) {
            postOnUi(url);
        }
    }


    @JavascriptInterface
    public void videosReady(String arrayString) {
        List<String> urls;
        String url;

        // Only http and https URLs count. Preference order is an HLS playlist, then a DASH manifest,
        // then any URL with a video extension, then the first http or https URL.
        urls = parseJsonArray(arrayString);
        url = null;
        // An HLS URL later in the list still beats an earlier DASH or plain video URL, because
        // each pass scans the whole list.
        for (String u : urls) {
            if (UrlUtils.isHttpOrHttps(u) && FileNameUtils.isHlsPlaylistUrl(u)) {
                url = u;
                break;
            }
        }
        if (url == null) {
            for (String u : urls) {
                if (UrlUtils.isHttpOrHttps(u) && FileNameUtils.isDashManifestUrl(u)) {
                    url = u;
                    break;
                }
            }
        }
        if (url == null) {
            for (String u : urls) {
                boolean isVideo;

                // Any exception from the extension lookup counts the entry as non-video instead of
                // ending the scan.
                try {
                    isVideo = MediaTypes.isVideoExtension(FileNameUtils.getUrlExtension(u));
                }
                catch (Exception e) {
                    isVideo = false;
                }
                if (isVideo && UrlUtils.isHttpOrHttps(u)) {
                    url = u;
                    break;
                }
            }
        }
        if (url == null) {
            url = firstValidUrl(urls);
        }
        // Nothing is posted when no entry is http or https, and that includes an empty or
        // unparseable array.
        if (url != null) {
            postOnUi(url);
        }
    }


    @JavascriptInterface
    public void audioReady(final String url) {
        // Same filtering as videoReady: only http and https URLs are posted.
        if (UrlUtils.isHttpOrHttps(url)) {
            postOnUi(url);
        }
    }


    @JavascriptInterface
    public void audiosReady(String arrayString) {
        List<String> urls;
        String url;

        // The first http or https URL with an audio extension wins. Otherwise the first http or https
        // URL is used.
        urls = parseJsonArray(arrayString);
        url = null;
        // Any exception from the extension lookup counts the entry as non-audio, so the scan
        // continues.
        for (String u : urls) {
            boolean isAudio;

            try {
                isAudio = MediaTypes.isAudioExtension(FileNameUtils.getUrlExtension(u));
            }
            catch (Exception e) {
                isAudio = false;
            }
            if (isAudio && UrlUtils.isHttpOrHttps(u)) {
                url = u;
                break;
            }
        }
        if (url == null) {
            url = firstValidUrl(urls);
        }
        if (url != null) {
            postOnUi(url);
        }
    }


    @JavascriptInterface
    public boolean isServiceWorkerRemoveInjectAlreadyDone(String pageUrl) {
        return serviceWorkerInject.isInjectDone(pageUrl);
    }


    @JavascriptInterface
    public boolean shouldRemoveServiceWorkerOnPage(String pageUrl) {
        String host;
        List<String> hosts;

        // Runs the service-worker removal only when the page host passes HostUtils.isValid and
        // matches one of PageMetaTracker.SERVICE_WORKER_HOSTS. It does not consult the tracker's
        // done state; that is a separate call.
        host = UrlUtils.getHost(pageUrl);
        hosts = PageMetaTracker.SERVICE_WORKER_HOSTS;
        return HostUtils.isValid(host) && HostUtils.matchesAny(host, hosts);
    }


    @JavascriptInterface
    public void onServiceWorkerRemoveInjectDone(String pageUrl) {
        serviceWorkerInject.onInjectDone(pageUrl);
    }


    @JavascriptInterface
    public boolean isSelectorHidingInjectAlreadyDone(String pageUrl) {
        return selectorInject.isInjectDone(pageUrl);
    }


    @JavascriptInterface
    public void onSelectorHidingInjectDone(String pageUrl) {
        selectorInject.onInjectDone(pageUrl);
    }


    @JavascriptInterface
    public String getElementHidingExceptionSelectors(String pageUrl) {
        RequestBlocker hider;

        // When the selector tracker says not to inject, the result is "[]" and the engine is not
        // consulted.
        if (!this.selectorInject.shouldInject(pageUrl)) {
            return EMPTY_JSON_ARRAY;
        }
        hider = this.filterEngine.engine;
        // When the blocking policy is disabled or isBlockedByFilterList reports the page,
        // RequestBlocker.EMPTY_SELECTORS is serialized instead. Otherwise the lookup uses both the
        // page URL and its canonical host.
        return new JSONArray(!hider.policy.isDisabled() && !hider.isBlockedByFilterList(pageUrl)
                ? hider.filterList.getExceptionSelectors(pageUrl, hider.canonicalHost(pageUrl))
                : RequestBlocker.EMPTY_SELECTORS).toString();
    }


    @JavascriptInterface
    public String getElementHidingSelectors(String pageUrl) {
        RequestBlocker hider;

        // Same gating as getElementHidingExceptionSelectors, but this returns the hiding selectors
        // rather than the exceptions.
        if (!this.selectorInject.shouldInject(pageUrl)) {
            return EMPTY_JSON_ARRAY;
        }
        hider = this.filterEngine.engine;
        return new JSONArray(!hider.policy.isDisabled() && !hider.isBlockedByFilterList(pageUrl)
                ? hider.filterList.getSelectors(pageUrl, hider.canonicalHost(pageUrl))
                : RequestBlocker.EMPTY_SELECTORS).toString();
    }
}
