package tracking;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import intercept.ResourceInterceptorChain;

/**
 * Unregisters the service workers of the listed hosts: a worker answers media requests from its
 * cache, so the page's media would not be seen.
 */
public class PageMetaTracker extends ResourceInterceptorChain.Interceptor {
    public static final List<String> SERVICE_WORKER_HOSTS = new ArrayList<>(Arrays.asList("twitter.com", "x.com"));

    public static final String SCRIPT = "(function(){var J=window.AppJsInterface,u=location.href;"
            + "if(!J||J.isServiceWorkerRemoveInjectAlreadyDone(u))return;J.onServiceWorkerRemoveInjectDone(u);"
            + "if(J.shouldRemoveServiceWorkerOnPage(u)&&navigator.serviceWorker)"
            + "navigator.serviceWorker.getRegistrations().then(function(r){r.forEach(function(w){w.unregister();});});"
            + "})();";

    @Override
    public String getScript() {
        return SCRIPT;
    }
}
