/*
 * Recognises subscription links and extracts their parameters. findParser tries the registered
 * matchers in list order, the URI form first and then the host form, and returns the first one
 * that accepts the URL, or null if none does. Both concrete parsers share a single parse method.
 * It looks up title, location, requiresTitle and requiresLocation in the string and returns them
 * in a SubscriptionInfo, using an empty string for any key that is absent.
 */
package adblock;

import java.util.Arrays;
import java.util.List;

import web.urlutil.UrlCodec;
import web.urlutil.UrlUtils;

public class SubscriptionParsers
{
    public static List<SubscriptionMatcher> parsers = Arrays.asList(new SubscriptionMatcher[]{new UriSubscriptionParser(), new DomainSubscriptionParser()});

    public static SubscriptionMatcher findParser(String url)
    {
        for (SubscriptionMatcher parser : parsers)
        {
            if (parser.matches(url))
            {
                return parser;
            }
        }
        return null;
    }

    public interface SubscriptionMatcher
    {
        boolean matches(String url);

        SubscriptionInfo parse(String url);
    }

    /**
     * A plain holder of the four parsed values; the no-argument form starts every field as an
     * empty string rather than null.
     */
    public static class SubscriptionInfo
    {
        public String title;
        public String location;
        public String requiresTitle;
        public String requiresLocation;

        public SubscriptionInfo(String title, String location, String requiresTitle, String requiresLocation)
        {
            this.title = title;
            this.location = location;
            this.requiresTitle = requiresTitle;
            this.requiresLocation = requiresLocation;
        }

        public SubscriptionInfo()
        {
            this.title = "";
            this.location = "";
            this.requiresTitle = "";
            this.requiresLocation = "";
        }
    }

    public static abstract class AbstractSubscriptionParser implements SubscriptionMatcher
    {
        @Override
        public SubscriptionInfo parse(String request)
        {
            String title = "";
            String location = "";
            String requiresTitle = "";
            String requiresLocation = "";

            // Split before decoding, so that an encoded '&' or '%' stays inside its value; each value
            // is decoded once, in extractParam.
            String str = request;
            // Each key is matched at its first occurrence anywhere in the text; for example,
            // "abp:subscribe?location=a%26b&title=X" gives the location "a&b" and the title "X".
            int i = str.indexOf("title=");
            if (i != -1)
            {
                title = extractParam(str, i + "title=".length());
            }

            i = str.indexOf("location=");
            if (i != -1)
            {
                location = extractParam(str, i + "location=".length());
            }

            i = str.indexOf("requiresTitle=");
            if (i != -1)
            {
                requiresTitle = extractParam(str, i + "requiresTitle=".length());
            }
            i = str.indexOf("requiresLocation=");
            if (i != -1)
            {
                requiresLocation = extractParam(str, i + "requiresLocation=".length());
            }

            return new SubscriptionInfo(title, location, requiresTitle, requiresLocation);
        }

        // Reads a parameter value up to the next '&' and decodes it.
        public static String extractParam(String str, int start)
        {
            int l = str.indexOf('&', start);
            return UrlCodec.decodeUtf8(l != -1 ? str.substring(start, l) : str.substring(start));
        }
    }

    /**
     * Matches on a host prefix, so a longer host that merely begins with this name is accepted
     * too.
     */
    public static class DomainSubscriptionParser extends AbstractSubscriptionParser
    {
        @Override
        public boolean matches(String url)
        {
            return UrlUtils.getHost(url).startsWith("subscribe.adblockplus.org");
        }
    }

    /**
     * The whole URL is decoded before the prefix test, so a percent-encoded scheme still matches,
     * while parse works on the undecoded text.
     */
    public static class UriSubscriptionParser extends AbstractSubscriptionParser
    {
        @Override
        public boolean matches(String url)
        {
            return UrlCodec.decodeUtf8(url).startsWith("abp:subscribe");
        }
    }
}
