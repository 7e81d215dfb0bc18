/*
 * Caps how many simultaneous connections a download may open to one host. connectionLimit takes
 * the hostname from the request URL and walks the static rules list in order. The first rule whose
 * matcher accepts the request supplies a per-host cap, and the result is the smaller of that cap
 * and this instance's maxConnections. With no matching rule, maxConnections is returned unchanged.
 * The rules list is static, so every policy instance shares it.
 */
package app.download2;

import java.util.Arrays;
import java.util.List;

import valnonix.apps.libcommon.http.HttpRequest;
import web.urlutil.UrlUtils;

public class ConnectionPolicy {

    /**
     * Order matters because the first match wins; Arrays.asList gives a fixed-size list, so
     * entries can be replaced but not added.
     */
    public static final List<HostRule> rules = Arrays.asList(
        new HostRule(new DoodRule(), 1),
        new HostRule(new FvsRedirectRule(), 4),
        new HostRule(new HentaidogeRule(), 8),
        new HostRule(new CfeucdnRule(), 8)
    );

    public interface HostMatcher {
        boolean matches(HttpRequest request, String hostname);
    }
    
    public static class DoodRule implements HostMatcher {
        @Override
        public boolean matches(HttpRequest request, String hostname) {
            // endsWith also accepts subdomains of the suffix and any host whose name ends with
            // these characters.
            return hostname.endsWith("dood.video");
        }
    }

    public static class FvsRedirectRule implements HostMatcher {
        @Override
        public boolean matches(HttpRequest request, String hostname) {
            // Both the URL text and the host suffix must match; a plain request to that host falls
            // through to later rules.
            return request.getUrl().contains("fvs.io/redirector?token=")
                    && hostname.endsWith("fvs.io");
        }
    }

    public static class HentaidogeRule implements HostMatcher {
        @Override
        public boolean matches(HttpRequest request, String hostname) {
            return hostname.endsWith("hentaidoge.org");
        }
    }

    public static class CfeucdnRule implements HostMatcher {
        @Override
        public boolean matches(HttpRequest request, String hostname) {
            return hostname.endsWith("cfeucdn.com");
        }
    }

    public static class HostRule {
        public HostMatcher matcher;
        public int limit;

        public HostRule(HostMatcher matcher, int limit) {
            this.matcher = matcher;
            this.limit = limit;
        }
    }

    public int maxConnections;

    public ConnectionPolicy(int maxConections) {
        this.maxConnections = maxConections;
    }
    
    public int connectionLimit(HttpRequest request) {
        String hostname = UrlUtils.getHost(request.getUrl());
        HostRule matched = null;

        for (HostRule rule : rules) {
            if (rule.matcher.matches(request, hostname)) {
                matched = rule;
                break;
            }
        }

        // Example: a rule limit of 8 with maxConnections 2 gives 2; a rule limit of 1 with
        // maxConnections 6 gives 1.
        return matched != null ? Math.min(matched.limit, maxConnections) : maxConnections;
    }
}
