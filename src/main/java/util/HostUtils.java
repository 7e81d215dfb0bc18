package util;

import java.util.List;

import helpers.Util;

public class HostUtils {
    public static boolean isValid(String host) {
        return host != null && !host.isEmpty();
    }

    /**
     * True when host is one of the domains or a subdomain of one.
     */
    public static boolean matchesAny(String host, List<String> domains) {
        for (String domain : domains) {
            if (Util.endsWithDomain(host, domain)) {
                return true;
            }
        }
        return false;
    }
}
