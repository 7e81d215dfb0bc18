package download;

import android.webkit.CookieManager;
import android.webkit.WebView;

/**
 * App-wide WebView preparation: cookies are kept, and each new WebView shares them.
 */
public final class WebViewSetup {

    private WebViewSetup() {
    }

    public static void setup() {
        CookieManager.getInstance().setAcceptCookie(true);
    }

    // The configuration changes while pages may still set cookies: they are saved first.
    public static void refresh() {
        CookieManager.getInstance().flush();
    }

    public static void configure(WebView webView) {
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
    }
}
