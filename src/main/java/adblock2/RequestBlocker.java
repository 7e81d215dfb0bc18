/*
 * Decides whether a WebView subrequest or a URL string is blocked by the FilterStore. Both entry
 * points first return false when policy.isDisabled() or when the page URL is allowed by the
 * whitelist or filter store; the request path also returns false for main-frame loads. Then
 * classifyUri builds a ResourceFilter holding resource-type bits and the third-party flag, and
 * applyFilters passes it with the page URL and host to filterList.shouldBlock. Hosts are compared
 * after canonicalHost strips www prefixes.
 */
package adblock2;

import android.net.Uri;
import android.webkit.WebResourceRequest;

import filters.FilterStore;
import helpers.Util;
import io.files.MediaTypes;
import io.files.MediaTypes.MediaType;
import io.files.PathUtils;
import blockstate.StateChecker;
import rules.ResourceFilter;
import config.BlockerConfig;
import web.urlutil.HostNames;
import web.urlutil.UrlUtils;
import storage.ListStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

public class RequestBlocker{
    public static final List<String> whitelistedDomains = new ArrayList<>();
    // Returned for element hiding when blocking is off or the page is allowed.
    public static final List<String> EMPTY_SELECTORS = new ArrayList<>();

    /**
     * Anchored at both ends, so find() needs the whole extension to match: html, htm, xhtml,
     * phtml, html5, php, php5, asp, aspx and jsp match, while phpx does not.
     */
    public static final Pattern htmlExtensionPattern = Pattern.compile("^(x?html?|phtml|html5|php\\d?|aspx?|jsp)$");

    public String name;
    public FilterStore filterList;
    public ListStorage whitelist;
    public BlockerConfig uriParser;
    public StateChecker policy;

    public RequestBlocker(String name, FilterStore filterList, ListStorage whitelist, BlockerConfig uriParser, StateChecker policy){
        this.name = name;
        this.filterList = filterList;
        this.whitelist = whitelist;
        this.uriParser = uriParser;
        this.policy = policy;
    }

    /**
     * Falls back to the whole input when UrlUtils finds no host, so a host-less string still
     * serves as a whitelist key.
     */
    public final String canonicalHost(String url) {
        String host = UrlUtils.getHost(url);
        if(host != null && !host.isEmpty()) return HostNames.stripWwwPrefixes(host);
        return url;
    }

    public final void classifyUri(Uri uri, String pageHost, ResourceFilter resourceFilter) {
        // Opaque URIs such as mailto: have no path or host to inspect, so they get the generic
        // flag and isThirdParty is left unset.
        if(uri.isOpaque()){
            resourceFilter.withResourceFlag();
        }else{
            String pathExtension;
            String pathString = uri.getPath();
            if(pathString != null)
            {
                pathExtension = PathUtils.getExtension(pathString).toLowerCase();
            }
            else
            {
                pathExtension = null;
            }

            if(pathExtension != null && !pathExtension.isEmpty()){
                pathExtension = pathExtension.toLowerCase();

                if(pathExtension.equals("js")){
                    resourceFilter.resourceType |= 1L; // script
                }else if(pathExtension.equals("css")){
                    resourceFilter.resourceType |= 4L; // stylesheet
                }else if(MediaTypes.hasType(pathExtension, MediaType.IMAGE)){
                    resourceFilter.resourceType |= 2L; // image
                }else if(pathExtension.equals("swf")){
                    resourceFilter.resourceType |= 8L; // object
                }else if(htmlExtensionPattern.matcher(pathExtension).find()){
                    resourceFilter.resourceType |= 0x20L; // document
                }else{
                    // Unknown extensions, and paths without one, fall back to withResourceFlag.
                    resourceFilter.withResourceFlag();
                }
            }else{
                resourceFilter.withResourceFlag();
            }

            boolean thirdParty;
            String host = uri.getHost();
            if(host != null && !host.isEmpty()){
                host = HostNames.stripWwwPrefixes(host);
                // stays -1 when the host is not under the page's domain
                int extraDomainCount = -1;
                if(Util.endsWithDomain(host, pageHost)){
                    // Counts dots in the part of host before pageHost, stopping at 2. For page
                    // example.com, cdn.example.com gives 1 and stays first-party, a.b.example.com
                    // gives 2 and is third-party, and example.com itself gives 0.
                    int extraLen = host.length() - pageHost.length();
                    int count = 0;
                    for(int i = 0; i < extraLen; i++){
                        if(host.charAt(i) == '.' && ++count == 2) break;
                    }
                    extraDomainCount = count;
                }


                // A host that Util.endsWithDomain rejects keeps -1 and counts as third-party.
                thirdParty = extraDomainCount < 0 || extraDomainCount >= 2;

            }else{
                // A URI without a host is treated as first-party.
                thirdParty = false;
            }
            resourceFilter.isThirdParty = thirdParty;
        }
    }

    /**
     * Exact, case-sensitive match against each stored entry; subdomains of an entry are not
     * covered.
     */
    public final boolean isWhitelisted(String host){
        for(String whitelistEntry : whitelist.getItems()){
            if(host.equals(whitelistEntry)) return true;
        }
        return false;
    }

    public boolean isBlockedByFilterList(String url){
        String host = canonicalHost(url);
        return isWhitelisted(host) || filterList.isBlocked(url, host);
    }

    // returns true if this URL should be allowed (i.e. not blocked as an ad)
    public boolean isAllowedByFilterList(String url){
        String host = canonicalHost(url);
        return isWhitelisted(host) || filterList.isAllowed(url, host);
    }

    public boolean shouldBlockRequest(WebResourceRequest request, String pageUrl){
        // Main-frame loads are never blocked here, and an allowed page lets all its subrequests
        // through.
        if(policy.isDisabled() || request.isForMainFrame() || isAllowedByFilterList(pageUrl)) return false;

        String pageHost = canonicalHost(pageUrl);
        ResourceFilter resourceFilter = new ResourceFilter();
        try{

            boolean isAjaxRequest = false;
                Map<String,String> headers = request.getRequestHeaders();
                String xRequestedWith = headers != null ? headers.get("X-Requested-With") : null;
                // Requests marked X-Requested-With: XMLHttpRequest get only the 0x40 bit; their
                // URL is not classified and isThirdParty is not set.
                isAjaxRequest = xRequestedWith != null && xRequestedWith.equals("XMLHttpRequest");

            if(isAjaxRequest){
                resourceFilter.resourceType |= 0x40L; // XMLHttpRequest
            }else{
                classifyUri(request.getUrl(), pageHost, resourceFilter);
            }
        }catch(Exception e){
            resourceFilter.withResourceFlag();
        }

        return applyFilters(request.getUrl().toString(), resourceFilter, pageUrl);
    }

    public final boolean applyFilters(String requestUrl, ResourceFilter resourceFilter, String pageUrl){
        // pageHost is derived again from pageUrl, so callers need not pass the one they computed.
        String pageHost = canonicalHost(pageUrl);
        boolean blockRequest = filterList.shouldBlock(requestUrl, resourceFilter, pageUrl, pageHost);
        if(blockRequest){
            return true;
        }
        return false;
    }

    // similar to shouldBlockRequest() but takes url as String param instead of full WebResourceRequest object
    public boolean shouldBlockUrl(String url, String pageUrl){
        if(policy.isDisabled() || isAllowedByFilterList(pageUrl)) return false;

        String pageHost = canonicalHost(pageUrl);
        ResourceFilter resourceFilter = new ResourceFilter();
        try{
            // A null uriParser throws here, and the catch turns that into the generic flag without
            // classifying the URL.
            Objects.requireNonNull(uriParser);
            // Uri.parse does not validate, so malformed strings still reach classifyUri.
            classifyUri(Uri.parse(url), pageHost, resourceFilter);
        }catch(Exception e){
            resourceFilter.withResourceFlag();
        }

        return applyFilters(url, resourceFilter, pageUrl);
    }
}
