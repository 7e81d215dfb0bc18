package web.urlutil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HostNames {

    public static final List<String> WWW_PREFIXES  = new ArrayList<String>(Arrays.asList(
            "www.",
            "w3.",
            "m."
    ));


    /**
     * Returns the host of a URL without its leading "www.", "w3." or "m." labels.
     */
    public static String hostWithoutWww(String u) {
        // A malformed URL yields an empty host, so the result is then "".
        String host = UrlUtils.getHost(u);
        return stripWwwPrefixes(host);
    }

    public static String stripWwwPrefixes(String host) {
        int i = 0;
        while (true) {
            boolean found = false;
            for (String www : WWW_PREFIXES) {
                if (host.startsWith(www, i)) {
                    i = host.indexOf('.', i) + 1;
                    found = true;
                    break;
                }
            }
            if (!found) {
                return host.substring(i);
            }
        }

    }

}
