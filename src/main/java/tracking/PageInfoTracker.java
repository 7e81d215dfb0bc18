package tracking;

import intercept.ResourceInterceptorChain;
import web.urlutil.UrlUtils;

/**
 * Hides the page elements that the filter lists name, less the exceptions. Each selector gets its
 * own rule, so one the browser cannot parse drops alone.
 */
public class PageInfoTracker extends ResourceInterceptorChain.Interceptor {
    public static final String SCRIPT = "(function(){var J=window.AppJsInterface,u=location.href;"
            + "if(!J||J.isSelectorHidingInjectAlreadyDone(u))return;J.onSelectorHidingInjectDone(u);"
            + "var e=JSON.parse(J.getElementHidingExceptionSelectors(u));"
            + "var s=JSON.parse(J.getElementHidingSelectors(u)).filter(function(x){return e.indexOf(x)<0;});"
            + "if(!s.length)return;var t=document.createElement('style');"
            + "t.textContent=s.map(function(x){return x+'{display:none !important}';}).join('\\n');"
            + "(document.head||document.documentElement).appendChild(t);})();";

    /**
     * Only web pages: file, data and other local pages have no filters.
     */
    public boolean shouldInject(String url) {
        return url != null && UrlUtils.isHttpOrHttps(url);
    }

    @Override
    public String getScript() {
        return SCRIPT;
    }
}
