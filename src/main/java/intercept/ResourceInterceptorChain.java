package intercept;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Hands each page event of a WebView's clients to every interceptor.
 */
public class ResourceInterceptorChain {
    public List<Interceptor> interceptors = new ArrayList<>();

    public void onPageEvent(WebView view, String url) {
        for (Interceptor interceptor : interceptors) {
            interceptor.onPageEvent(view, url);
        }
    }

    /**
     * Injects its script into pages. The script asks the bridge whether it already ran on the
     * page and reports when it did, so each page URL gets it once however often events come.
     */
    public abstract static class Interceptor {
        // Written from the JavaScript bridge thread, read from the UI thread.
        public final Set<String> injectedUrls = new HashSet<>();

        public abstract String getScript();

        public void onPageEvent(WebView view, String url) {
            if (url != null && !isInjectDone(url)) {
                view.evaluateJavascript(getScript(), null);
            }
        }

        public boolean isInjectDone(String url) {
            synchronized (injectedUrls) {
                return injectedUrls.contains(url);
            }
        }

        public void onInjectDone(String url) {
            synchronized (injectedUrls) {
                injectedUrls.add(url);
            }
        }
    }
}
