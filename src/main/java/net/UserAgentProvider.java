/*
 * Caches the default WebView user agent in a static field, so later calls skip the WebSettings
 * lookup.
 */
package net;

import android.webkit.WebSettings;

import valnonix.apps.vd.application.MyApplication;

public class UserAgentProvider {
    public static String userAgent;

    /**
     * The system WebView's own agent, read once.
     */
    public static synchronized String getUserAgent() {
        // Being synchronized keeps two threads from both doing the first lookup.
        if (userAgent == null) {
            userAgent = WebSettings.getDefaultUserAgent(MyApplication.getInstance());
        }
        return userAgent;
    }
}
